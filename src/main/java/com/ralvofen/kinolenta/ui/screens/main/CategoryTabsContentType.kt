/*
 * Turns a per-category content-type function into an index lookup: invoke passes items[index] to
 * contentType.
 */
package com.ralvofen.kinolenta.ui.screens.main

import com.ralvofen.kinolenta.domain.models.categories.CategoryData

internal class CategoryTabsContentType(
    private val contentType: (CategoryData) -> Any?,
    private val items: List<CategoryData>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

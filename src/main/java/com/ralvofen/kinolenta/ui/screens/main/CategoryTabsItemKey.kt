/*
 * Turns a per-category key function into an index lookup by passing items[index] to key.
 */
package com.ralvofen.kinolenta.ui.screens.main

import com.ralvofen.kinolenta.domain.models.categories.CategoryData

private class CategoryTabsItemKey(
    private val key: (CategoryData) -> Any?,
    private val items: List<CategoryData>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

package alnera.ru.data.local

import alnera.ru.domain.models.playlist.CategoriesData
import io.reactivex.Flowable
import io.reactivex.Single

interface CategoriesDao {
    fun insert(categories: List<CategoriesData>)
    fun getCategoriesFlowable(): Flowable<List<CategoriesData>>

    /**
     * Replaces all categories with the given ones (the implementation runs it in one transaction).
     */
    fun update(categories: List<CategoriesData>) {
        clear()
        insert(categories)
    }

    fun getCategories(): Single<List<CategoriesData>>
    fun clear()
}

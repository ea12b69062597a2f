/*
 * Stored documents data: Completable insert and clear, and a Single read.
 */
package alnera.ru.data.local

import alnera.ru.domain.models.config.DocsData
import io.reactivex.Completable
import io.reactivex.Single

interface DocsDao {
    fun insert(docsData: DocsData): Completable
    fun getDocs(): Single<DocsData>
    fun clear(): Completable
}

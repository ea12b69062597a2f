/*
 * Stored payment data: Completable insert and delete, and LiveData of the stored list delivered on
 * the main thread.
 */
package alnera.ru.data.local

import alnera.ru.domain.models.config.PaymentData
import androidx.lifecycle.LiveData
import io.reactivex.Completable

interface PaymentDao {
    fun insert(payment: PaymentData): Completable
    fun getPaymentData(): LiveData<List<PaymentData>>
    fun delete(): Completable
}

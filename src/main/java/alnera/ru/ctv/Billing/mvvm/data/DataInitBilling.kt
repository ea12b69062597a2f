package alnera.ru.ctv.Billing.mvvm.data

import alnera.ru.ctv.Billing.StatusBilling
import tv.alnera.androidbillingmodule.service.EnumPaymentService

/**
 * Which payment services started, and the state of billing.
 */
data class DataInitBilling(
    val initServicesMap: HashMap<EnumPaymentService, Boolean>,
    val stateInited: StatusBilling,
)

package alnera.ru.ctv.Billing

/**
 * The state of billing after its start: ready, one store unavailable, or no way to pay at all.
 */
enum class StatusBilling {
    OK,
    GOOGLE_BILLING_UNAVAILABLE,
    HUAWEI_BILLING_UNAVAILABLE,
    UNAVAILABLE,
}

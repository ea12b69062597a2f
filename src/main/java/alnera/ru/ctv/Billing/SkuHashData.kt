package alnera.ru.ctv.Billing

/**
 * The subscription products of the stores: one, three and six months. Both stores carry them under
 * the same ids, which are also the rows of the purchase list (Sku).
 */
object SkuHashData {
    const val google_month = "sku_month_ctvshka"
    const val google_three_month = "sku_three_month_ctvshka"
    const val google_half_year = "sku_half_year_ctvshka"
    const val huawei_month = google_month
    const val huawei_three_month = google_three_month
    const val huawei_half_year = google_half_year

    object Sku {
        const val oneMonth = google_month
        const val threeMounts = google_three_month
        const val sixMounts = google_half_year
    }
}

package tv.alnera.androidbillingmodule.service

/**
 * The payment services the billing module works with: payment pages in a web view (YooMoney), the
 * Google Play store and Huawei's AppGallery.
 */
enum class EnumPaymentService {
    yooMoneyWebView,
    google,
    huawei,
}

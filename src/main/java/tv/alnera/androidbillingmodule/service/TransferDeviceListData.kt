package tv.alnera.androidbillingmodule.service

/**
 * The server's answer to a subscription transfer by e-mail: whether it went through, and its message.
 */
data class TransferDeviceListData(
    val success: Boolean,
    val message: String,
)

/*
 * Runs three payment services behind one set of calls chosen by EnumPaymentService: Google Play
 * through a BillingClient, YooMoney through the app's BillingService HTTP API with the packs from
 * the client settings, and Huawei, which always answers unavailable. init comes first: it stores
 * the activity, builds the Google client and reports which services work once the client settings
 * have been refreshed. Google purchases share state between buyPurchase and the client's purchase
 * listener through googlePurchase and the SkuDetails cached by requestInventoryFrom, so a Google
 * sku can be bought only after its inventory was fetched. YooMoney work runs on an IO coroutine
 * scope, and each of its results is posted back to the main thread through onMain.
 */
package alnera.ru.ctv.Billing.mvvm.model

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import io.reactivex.Flowable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import okhttp3.FormBody

import alnera.ru.common.data.api.request.billing.BillingService
import alnera.ru.ctv.Billing.SkuHashData
import alnera.ru.ctv.Billing.StatusBilling
import alnera.ru.ctv.Billing.mvvm.data.DataSubscribed
import alnera.ru.ctv.Billing.mvvm.interfaces.RequestBuyPurchacesCallBack
import alnera.ru.ctv.Billing.mvvm.interfaces.RequestBuyYoomoneyPurchacesCallBack
import alnera.ru.common.data.utils.Utils
import alnera.ru.domain.PresetsRepository
import alnera.ru.domain.config.ConfigUseCase
import alnera.ru.domain.models.config.ConfigData
import alnera.ru.domain.models.config.PackData
import alnera.ru.domain.playlist.PlaylistUseCase
import alnera.ru.domain.requests.ConfigInterface
import tv.alnera.androidbillingmodule.interfaces.listeners.RequestPurchasesListener
import tv.alnera.androidbillingmodule.interfaces.listeners.RequestTransferDeviceListListener
import tv.alnera.androidbillingmodule.interfaces.listeners.RequestTransferListener
import tv.alnera.androidbillingmodule.service.EnumPaymentService
import tv.alnera.androidbillingmodule.service.EnumPurchaseState
import tv.alnera.androidbillingmodule.service.PurchaseData
import tv.alnera.androidbillingmodule.service.SkuDetailData
import tv.alnera.androidbillingmodule.service.TransferDeviceListData
import tv.alnera.androidbillingmodule.service.strategy.yoomoney.yoomoneyWebView.callBacks.YooMoneyDisableSubscriptionCallBack

/**
 * The payment services behind Billing. Google Play goes through the store's billing client;
 * YooMoney through the app's billing API (the packs of the client settings, brought up to date when
 * billing starts; payments, held packs, cancellation, transfer by e-mail), whose payment pages open
 * in a web view; Huawei's store is not on this device. Every answer arrives on the main thread.
 */
class BillingModel(
    private val context: Context,
    private val configUseCase: ConfigUseCase,
    private val playlistUseCase: PlaylistUseCase,
    private val presetsRepository: PresetsRepository,
    private val billingService: BillingService,
    private val headers: Map<String, String>,
) {
    fun interface InitListener {
        fun onInit(mapService: HashMap<EnumPaymentService, Boolean>, statusBilling: StatusBilling)
    }

    fun interface InventoryListener {
        fun onInventory(inventory: Map<String, SkuDetailData>?, statusBilling: StatusBilling)
    }

    fun interface PurchasesListener {
        fun onPurchases(isSuccess: Boolean, dataSubscribed: DataSubscribed)
    }

    /**
     * Main-looper handler behind onMain; answers sent through it arrive later, never inside the
     * calling method, even when they are known at once.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others; IO suits the blocking
     * network and pack calls below.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The one running QR payment; starting another cancels it.
     */
    private var qrPayment: Job? = null
    private var googleClient: BillingClient? = null
    /**
     * Weak, so the model does not keep a finished activity; buyPurchase then gets null and refuses
     * to sell.
     */
    private var activity = WeakReference<Activity>(null)
    /**
     * Callback of the open Google purchase; the client's purchase listener takes it and clears it,
     * so each flow answers once.
     */
    private var googlePurchase: RequestBuyPurchacesCallBack? = null
    /**
     * Filled by requestInventoryFrom for Google; launchBillingFlow needs these objects, so a sku
     * not fetched yet cannot be bought.
     */
    private val googleSkuDetails = HashMap<String, SkuDetails>()

    private fun onMain(block: () -> Unit) {
        main.post(block)
    }

    /** Starts the services: Google Play's connection, YooMoney where a web view can show its pages. */
    fun init(activity: Activity, listener: InitListener) {
        this.activity = WeakReference(activity)
        val client = BillingClient.newBuilder(activity).setListener { result, purchases ->
            val callBack = googlePurchase ?: return@setListener
            googlePurchase = null
            if (result.responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
                // Each bought sku becomes PurchaseData with the sku as both id and name, end time
                // 0 and not cancelled; an OK answer with an empty list falls to the error branch.
                callBack.onSuccess(purchases.associate { it.sku to PurchaseData(it.sku, it.sku, 0L, false) }, EnumPurchaseState.PURCHASED)
            } else {
                // Only a cancel by the user is told apart; any other code is reported as billing
                // unavailable with the code in the message, e.g. "error 3".
                val canceled = result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED
                callBack.onError(if (canceled) "user cancelled" else "error ${result.responseCode}",
                    if (canceled) EnumPurchaseState.CANCELED else EnumPurchaseState.BILLING_UNAVAILABLE)
            }
        }.enablePendingPurchases().build()
        googleClient = client
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val google = billingResult.responseCode == BillingClient.BillingResponseCode.OK
                // YooMoney shows its payment pages in a web view, so its availability follows the
                // web view check.
                val yooMoney = Utils.isWebViewAvailable(context)
                val services = hashMapOf(
                    EnumPaymentService.yooMoneyWebView to yooMoney,
                    EnumPaymentService.google to google,
                    EnumPaymentService.huawei to false,
                )
                // Google failing alone still gives OK; only both failing gives UNAVAILABLE, e.g.
                // no Play connection and no web view.
                val status = if (yooMoney || google) StatusBilling.OK else StatusBilling.UNAVAILABLE
                // YooMoney sells the packs of the client settings: they are brought up to date first.
                configUseCase.forceUpdateConfig(object : ConfigInterface {
                    override fun onConfigUpdated(configData: ConfigData) = onMain { listener.onInit(services, status) }

                    // Settings that fail to update still let billing start, with the same services
                    // and status.
                    override fun onConfigError(message: String) = onMain { listener.onInit(services, status) }
                })
            }

            override fun onBillingServiceDisconnected() {
                // With the client cleared, later Google calls answer unavailable until init runs
                // again.
                googleClient = null
            }
        })
    }

    /** The products the service offers: the store's subscriptions, or YooMoney's packs. */
    fun requestInventoryFrom(service: EnumPaymentService, listener: InventoryListener) {
        when (service) {
            EnumPaymentService.google -> {
                // No connected client: answer unavailable at once, without querying.
                val client = googleClient ?: return onMain { listener.onInventory(null, StatusBilling.GOOGLE_BILLING_UNAVAILABLE) }
                val params = SkuDetailsParams.newBuilder()
                    .setSkusList(listOf(SkuHashData.google_month, SkuHashData.google_three_month, SkuHashData.google_half_year))
                    .setType(BillingClient.SkuType.SUBS).build()
                client.querySkuDetailsAsync(params) { result, list ->
                    if (result.responseCode != BillingClient.BillingResponseCode.OK || list == null) {
                        listener.onInventory(null, StatusBilling.GOOGLE_BILLING_UNAVAILABLE)
                    } else {
                        // Cached for buyPurchase before the listener hears of the products.
                        list.forEach { googleSkuDetails[it.sku] = it }
                        listener.onInventory(list.associate {
                            it.sku to SkuDetailData.Builder().setProductId(it.sku).setPrice(it.price).setPriceCurrencyCode(it.priceCurrencyCode).build()
                        }, StatusBilling.OK)
                    }
                }
            }
            EnumPaymentService.yooMoneyWebView -> scope.launch {
                // Any failure, including the ten-second timeout of currentPacks, gives null, which
                // is reported as UNAVAILABLE.
                val packs = runCatching { currentPacks() }.getOrNull()
                onMain {
                    listener.onInventory(packs?.associate {
                        it.identifier to SkuDetailData.Builder().setProductId(it.identifier).setPrice(it.price).setTitle(it.name).build()
                    }, if (packs == null) StatusBilling.UNAVAILABLE else StatusBilling.OK)
                }
            }
            EnumPaymentService.huawei -> onMain { listener.onInventory(null, StatusBilling.HUAWEI_BILLING_UNAVAILABLE) }
        }
    }

    /** The subscriptions the service says the user holds. */
    fun requestPurcases(service: EnumPaymentService, listener: RequestPurchasesListener) {
        when (service) {
            EnumPaymentService.google -> {
                // queryPurchases answers on the caller's thread; with no client the result is null
                // and becomes an error.
                val purchases = googleClient?.queryPurchases(BillingClient.SkuType.SUBS)?.purchasesList
                onMain {
                    if (purchases == null) {
                        listener.onErrorRequestPurchases("error: Google Play billing is not connected")
                    } else {
                        listener.onSuccessRequestPurchases(purchases.associate { it.sku to PurchaseData(it.sku, it.sku, 0L, false) })
                    }
                }
            }
            EnumPaymentService.yooMoneyWebView -> scope.launch {
                // Both requests run in the coroutine; a failed pack fetch becomes an empty list,
                // so held packs then yield an empty success.
                val held = runCatching { billingService.getPurchase(headers) }.getOrNull()
                val packs = runCatching { currentPacks() }.getOrDefault(emptyList())
                onMain {
                    val body = held?.body()
                    if (held == null || !held.isSuccessful || body == null) {
                        listener.onErrorRequestPurchases("error: subscription ${held?.code()}")
                    } else {
                        // A pack counts as held when its packId, read as a number, is among the
                        // ids the server returned; a packId that is not a number becomes null.
                        listener.onSuccessRequestPurchases(packs.filter { it.packId.toLongOrNull() in body.packs }
                            .associate { it.identifier to PurchaseData(it.identifier, it.name, 0L, false) })
                    }
                }
            }
            EnumPaymentService.huawei -> onMain { listener.onErrorRequestPurchases("error: AppGallery is not on this device") }
        }
    }

    /** The same, as the subscription state of the service. */
    fun requestPurcases(service: EnumPaymentService, listener: PurchasesListener) {
        requestPurcases(service, object : RequestPurchasesListener {
            // An empty map still counts as success but gives not subscribed.
            override fun onSuccessRequestPurchases(purchaseDetailsMap: Map<String, PurchaseData>) =
                listener.onPurchases(true, DataSubscribed(purchaseDetailsMap))

            // An error gives not subscribed; DataSubscribed turns a null error into an empty
            // string.
            override fun onErrorRequestPurchases(error: String?) = listener.onPurchases(false, DataSubscribed(error))
        })
    }

    /**
     * A YooMoney payment for the pack sku: the server creates it with its payment page; its state
     * afterwards decides (a payment that was not paid ends in onError).
     */
    fun buyPurchaseYooMoney(service: EnumPaymentService, sku: String, packName: String, email: String, callBack: RequestBuyYoomoneyPurchacesCallBack) {
        // The whole payment runs in the background; the callback answers on the main thread.
        scope.launch { payYooMoney(sku, email, callBack, null) }
    }

    /** The same, with the payment page handed to validTokenListener (a TV shows it as a QR code). */
    fun buySubscriptionYooMoneyForQr(
        service: EnumPaymentService, sku: String, packName: String, email: String,
        callBack: RequestBuyYoomoneyPurchacesCallBack, validTokenListener: (String) -> Unit,
    ) {
        // Cancels the coroutine of an earlier QR payment, so only the latest one goes on to its
        // callback.
        qrPayment?.cancel()
        qrPayment = scope.launch { payYooMoney(sku, email, callBack, validTokenListener) }
    }

    private suspend fun payYooMoney(sku: String, email: String, callBack: RequestBuyYoomoneyPurchacesCallBack, validTokenListener: ((String) -> Unit)?) {
        // An unknown sku, or no packs within the timeout, ends with SKU_UNAVAILABLE before any
        // request is sent.
        val pack = runCatching { currentPacks() }.getOrDefault(emptyList()).firstOrNull { it.identifier == sku }
            ?: return onMain { callBack.onError("no pack $sku", EnumPurchaseState.SKU_UNAVAILABLE) }
        val payment = runCatching {
            billingService.payment(headers, FormBody.Builder().add("pack_id", pack.packId).add("email", email).build()).body()
        }.getOrNull() ?: return onMain { callBack.onBankError(EnumPurchaseState.PAYMENT_FAILED) }
        // The payment page goes to the listener before the state is asked, so it can be shown
        // while the user pays.
        validTokenListener?.let { onMain { it(payment.confirmationUrl) } }
        // The state is asked once, right after creating the payment; anything but "succeeded",
        // including null from a failed request, ends in onError with that state in the message,
        // e.g. "payment null".
        val state = runCatching {
            billingService.paymentInfo(headers, FormBody.Builder().add("payment_id", payment.paymentId).build()).body()?.status
        }.getOrNull()
        onMain {
            if (state == "succeeded") {
                callBack.onSuccess(mapOf(sku to PurchaseData(sku, pack.name, 0L, false)), EnumPurchaseState.PURCHASED)
            } else {
                callBack.onError("payment $state", EnumPurchaseState.PAYMENT_FAILED)
            }
        }
    }

    fun deleteQrListeners() {
        qrPayment?.cancel()
        qrPayment = null
    }

    /** A store purchase through Google Play's purchase flow. */
    fun buyPurchase(service: EnumPaymentService, sku: String, callBack: RequestBuyPurchacesCallBack) {
        // All four are needed: the service is Google, the client is connected, the sku was fetched
        // by requestInventoryFrom and the activity is alive.
        val client = googleClient
        val details = googleSkuDetails[sku]
        val activity = activity.get()
        if (service != EnumPaymentService.google || client == null || details == null || activity == null) {
            return onMain { callBack.onError("error: $service cannot sell $sku", EnumPurchaseState.SKU_UNAVAILABLE) }
        }
        // Stored before the flow starts, so the purchase listener set in init finds it; a second
        // buyPurchase before the answer replaces it.
        googlePurchase = callBack
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build())
    }

    /** Only Huawei's store answers through the activity's result, and it is not on this device. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun isHasSubscriptionCache(): Boolean = presetsRepository.isHasSubscription()

    /** Updates the client settings, then downloads the playlist; done runs on the main thread after. */
    fun updateConfigAndDownloadPlaylist(done: Runnable) {
        configUseCase.forceUpdateConfig(object : ConfigInterface {
            // The playlist is downloaded whether or not the settings updated; only done is moved
            // to the main thread.
            override fun onConfigUpdated(configData: ConfigData) = playlistUseCase.downloadPlaylist { onMain { done.run() } }

            override fun onConfigError(message: String) = playlistUseCase.downloadPlaylist { onMain { done.run() } }
        })
    }

    /** Cancels the YooMoney subscription to the pack. */
    fun launchDisableSubscription(service: EnumPaymentService, packData: PackData, callBack: YooMoneyDisableSubscriptionCallBack) {
        scope.launch {
            val answer = runCatching {
                billingService.disableSubscription(headers, FormBody.Builder().add("pack_id", packData.packId).build()).body()
            }.getOrNull()
            onMain {
                // A missing answer and success false both go to the error callback, with the
                // server's message when there is one.
                if (answer?.success == true) {
                    callBack.onDisableSubscriptionSuccess()
                } else {
                    callBack.onDisableSubscriptionError(answer?.message, EnumPurchaseState.BILLING_UNAVAILABLE)
                }
            }
        }
    }

    /** The packs of the client settings. */
    fun getPackData(): Flowable<List<PackData>> = configUseCase.getPacksData()

    /** The packs known now, waiting a little for the client settings of a starting billing. */
    private fun currentPacks(): List<PackData> = getPackData().firstElement().timeout(10, TimeUnit.SECONDS).blockingGet()

    /** Asks the server to move the subscription of email (to one of the packs accounts) to this device. */
    fun getSubscriptionTransferDeviceList(service: EnumPaymentService, accounts: List<String>, email: String, listener: RequestTransferDeviceListListener) {
        // The accounts go out as one comma-joined packs field, e.g. a and b become "a,b"; the
        // server's success and message reach onSuccess as they are.
        restoreSubscription(FormBody.Builder().add("email", email).add("packs", accounts.joinToString(",")).build(), { listener.onError(it) }) {
            listener.onSuccess(it)
        }
    }

    fun transferSubscription(service: EnumPaymentService, packId: String, deviceId: String, email: String, listener: RequestTransferListener) {
        // The same request as the device list, with the chosen pack and device added.
        val form = FormBody.Builder().add("email", email).add("packs", packId).add("device_id", deviceId).build()
        // Here a success of false from the server becomes onError with its message.
        restoreSubscription(form, { listener.onError(it) }) { if (it.success) listener.onSuccess() else listener.onError(it.message) }
    }

    private fun restoreSubscription(form: FormBody, onError: (String) -> Unit, onAnswer: (TransferDeviceListData) -> Unit) {
        scope.launch {
            val answer = runCatching { billingService.restoreSubscription(headers, form) }
            onMain {
                val response = answer.getOrNull()
                val body = response?.body()
                // A body is passed on with a null message turned into ""; a response without a
                // body reports its HTTP code; a thrown request reports its exception.
                when {
                    body != null -> onAnswer(TransferDeviceListData(body.success, body.message.orEmpty()))
                    response != null -> onError("error: restore-subscription ${response.code()}")
                    else -> onError("error: ${answer.exceptionOrNull()}")
                }
            }
        }
    }

    /** Ends what the service has running: Google Play's pending purchase, a QR payment. */
    fun disableConnection(service: EnumPaymentService) {
        when (service) {
            // Dropping the callback makes a still-open Google flow end silently; the other
            // services cancel the QR payment.
            EnumPaymentService.google -> googlePurchase = null
            else -> deleteQrListeners()
        }
    }
}

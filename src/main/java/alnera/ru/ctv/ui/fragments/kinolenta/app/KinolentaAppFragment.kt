/*
 * Hosts the Compose mini app screen inside a fragment and puts a subscription offer in front of
 * the sessions it starts. onCreateView sets up billing, passes the billing state to an offer price
 * provider and bumps a refresh counter when a subscription exists, then renders MiniAppScreen.
 * When the screen asks for a subscription, the title id and a session-start callback are held in
 * composition state. The offer dialog then shows only while no external subscription exists and
 * pack data has arrived. Buying replaces this fragment with the subscription screen, and
 * dismissing runs the held callback, while switchTab and openEpisode reach the screen through
 * shared mutable state.
 */
package alnera.ru.ctv.ui.fragments.kinolenta.app

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.ralvofen.kinolenta.miniapp.MiniAppScreen
import com.ralvofen.kinolenta.miniapp.MiniAppTab
import dagger.hilt.android.AndroidEntryPoint
import alnera.ru.ctv.Billing.mvvm.Billing
import alnera.ru.ctv.Billing.ui.SubscriptionFragment
import alnera.ru.ctv.MainActivity
import alnera.ru.ctv.Others.TextDialog
import alnera.ru.ctv.Others.WebViewDialog
import alnera.ru.ctv.R
import alnera.ru.ctv.Statitics.AdsPurchaiseReporter
import alnera.ru.ctv.databinding.FragmentKinolentaAppBinding
import alnera.ru.ctv.ui.fragments.kinolenta.billing.KinolentaSubscriptionOfferPriceProvider
import alnera.ru.ctv.ui.fragments.kinolenta.billing.KinolentaSubscriptionOfferPriceState
import alnera.ru.ctv.ui.fragments.kinolenta.dialogs.KinolentaSubscriptionOfferDialog
import alnera.ru.ctv.ui.kit.compose.AppTheme
import alnera.ru.domain.ManualDI
import alnera.ru.domain.models.config.PackData

@AndroidEntryPoint
class KinolentaAppFragment : Hilt_KinolentaAppFragment<FragmentKinolentaAppBinding>() {

    enum class StartScreen(val tab: MiniAppTab) {
        SERIES(MiniAppTab.SERIES),
        FEED(MiniAppTab.FEED)
    }

    companion object {
        const val START_SCREEN = "start_screen"

        /**
         * The enum is Serializable, so bundleOf stores it in the arguments under START_SCREEN.
         */
        fun newInstance(startScreen: StartScreen): KinolentaAppFragment =
            KinolentaAppFragment().apply {
                arguments = bundleOf(START_SCREEN to startScreen)
            }
    }

    /**
     * Assigned in onCreateView before the observer or dialog use it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var billing: Billing
    private val viewModel: KinolentaAppViewModel by viewModels()

    /**
     * Compose state passed to MiniAppScreen, so a value written by openEpisode reaches the screen
     * on the next recomposition.
     */
    internal val pendingEpisodeId = mutableStateOf<Int?>(null)
    /**
     * Only incremented here and never reset, so each subscribed billing emission produces a new
     * value, for example 0 to 1 and then 1 to 2, which the screen can react to.
     */
    internal val externalBillingRefreshTrigger = mutableStateOf(0)

    override fun isAdaptiveTheme(): Boolean {
        return viewModel.isAdaptiveTheme(tvMode)
    }

    override fun isLightTheme(): Boolean {
        return viewModel.isLightTheme()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentKinolentaAppBinding.inflate(inflater, container, false)

        // Fetched again on every view creation, and the price provider built from it lives only as
        // long as this view.
        billing = ManualDI.provideBilling(requireContext())
        val subscriptionOfferPriceProvider =
            KinolentaSubscriptionOfferPriceProvider(billing = billing)

        // The cast requires the host activity to be MainActivity and throws ClassCastException
        // otherwise; observing with viewLifecycleOwner removes the observer when the view is
        // destroyed.
        billing.getLiveDataInitedBilling(requireActivity() as MainActivity)
            .observe(viewLifecycleOwner) {
                subscriptionOfferPriceProvider.observe(viewLifecycleOwner, it)
                // Есть подписка — поднимаем триггер обновления для экрана мини-приложения.
                if (it.isHasSubsribed) {
                    externalBillingRefreshTrigger.value++
                }
            }

        binding.composeView.setContent {

            AppTheme(viewModel.themeFlow) {
                val externalSubscription = viewModel.externalSubscription.collectAsState()
                // These remembered states last only as long as this composition, so a recreated
                // view starts with no pending request.
                val pendingSessionTitleId = remember { mutableStateOf<Int?>(null) }
                val packData = remember { mutableStateOf<PackData?>(null) }
                val pendingOnAdSessionEnd = remember { mutableStateOf<(() -> Unit)?>(null) }

                // Keyed on Unit, so collection starts once when the composition enters and is
                // cancelled when it leaves.
                LaunchedEffect(Unit) {
                    viewModel.packData.collect(KinolentaAppFragmentPackDataCollector(packData))
                }

                // onOpenSubscription only records the title and the session callback, and setting
                // the title id is what opens the offer block below.
                MiniAppScreen(
                    selectedTab = viewModel.selectedTab,
                    pendingEpisodeId = pendingEpisodeId,
                    externalAuth = externalSubscription,
                    externalBillingRefreshTrigger = externalBillingRefreshTrigger,
                    onOpenSubscription = { titleId: Int, startSession: () -> Unit ->
                        pendingSessionTitleId.value = titleId
                        pendingOnAdSessionEnd.value = startSession
                    },
                    onClose = { requireActivity().supportFragmentManager.popBackStack() }
                )
                // All three conditions must hold; if an external subscription appears while a
                // request is pending, the dialog disappears and the held callback is not run.
                if (pendingSessionTitleId.value != null && externalSubscription.value == null && packData.value != null) {
                    val offerPrice = subscriptionOfferPriceProvider.priceState.value
                    val price: String?
                    val currencyCode: String?

                    when (offerPrice) {
                        // While the price is loading, price stays null and no dialog is drawn yet.
                        KinolentaSubscriptionOfferPriceState.Loading -> {
                            price = null
                            currencyCode = null
                        }

                        // In this case the price text comes from the pack data, and no currency
                        // code is passed.
                        KinolentaSubscriptionOfferPriceState.YooMoney -> {
                            price = packData.value!!.price
                            currencyCode = null
                        }

                        is KinolentaSubscriptionOfferPriceState.Store -> {
                            // The store offer supplies both the price and its currency code.
                            price = offerPrice.price
                            currencyCode = offerPrice.currencyCode
                        }
                    }

                    if (price != null) {
                        KinolentaSubscriptionOfferDialog(
                            duration = packData.value!!.getDuration(true),
                            price = price,
                            currencyCode = currencyCode,
                            onPurchaseClick = remember {
                                {
                                    // Cleared first, so that if onDismiss runs afterwards it skips
                                    // the held session callback.
                                    pendingSessionTitleId.value = null
                                    AdsPurchaiseReporter.openDialogPurchase(
                                        AdsPurchaiseReporter.WhereUserDid.Lenta,
                                        "5.0.7",
                                        tvMode
                                    )
                                    // The boolean arguments are passed as they stand to
                                    // SubscriptionFragment.newInstance.
                                    val subscriptionFragment = SubscriptionFragment.newInstance(
                                        AdsPurchaiseReporter.WhereUserDid.Lenta,
                                        false,
                                        true
                                    )
                                    // Replacing the parent's fragment_container and adding to the
                                    // back stack lets Back return here; commitAllowingStateLoss
                                    // still commits after state has been saved, but the change may
                                    // be lost if the state is restored.
                                    parentFragmentManager.beginTransaction()
                                        .replace(
                                            R.id.fragment_container,
                                            subscriptionFragment
                                        )
                                        .addToBackStack(null)
                                        .commitAllowingStateLoss()
                                }
                            },
                            onDismiss = remember {
                                {
                                    // The held callback runs once, and then both values are
                                    // cleared, which hides the dialog on the next recomposition.
                                    if (pendingSessionTitleId.value != null) {
                                        pendingOnAdSessionEnd.value?.invoke()
                                        pendingOnAdSessionEnd.value = null
                                        pendingSessionTitleId.value = null
                                    }
                                }
                            },
                            onLinkClick = remember {
                                { tag: String ->
                                    context?.let {
                                        // context?.let skips everything once the fragment is
                                        // detached, and tags other than these three do nothing.
                                        when (tag) {
                                            "USER_AGREEMENT" -> WebViewDialog().show(
                                                it,
                                                "https://static.example/policy/term-of-use.html",
                                                requireContext().getString(R.string.terms_of_use)
                                            )

                                            "PRIVACY_POLICY" -> WebViewDialog().show(
                                                it,
                                                "https://static.example/policy/privacy-policy.html",
                                                requireContext().getString(R.string.personal_data_processing_policy)
                                            )

                                            "PUBLIC_OFFER" -> {
                                                // Reads the view model's current pack data rather
                                                // than the collected copy, and shows nothing if it
                                                // is null.
                                                viewModel.packData.value?.let { packData ->
                                                    TextDialog().show(
                                                        it,
                                                        packData.packDesc,
                                                        getString(R.string.public_offer_title)
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        )
                    }
                }
            }
        }

        return binding.root
    }

    fun switchTab(tab: MiniAppTab) {
        // MiniAppScreen receives this same selectedTab state, so writing it changes the visible
        // tab.
        viewModel.selectedTab.value = tab
    }

    /**
     * Передаёт экрану мини-приложения [titleId] серии для открытия.
     */
    fun openEpisode(titleId: Int) {
        pendingEpisodeId.value = titleId
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume, so portrait is restored when this fragment comes back after another
        // screen changed the orientation.
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}

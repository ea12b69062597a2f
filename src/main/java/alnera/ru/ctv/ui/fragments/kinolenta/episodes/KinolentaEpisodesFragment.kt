/*
 * Shows an episodes screen for one piece of content inside a fragment by hosting a Compose screen
 * in a ComposeView, with its content id, main-page flag and source read from the arguments that
 * newInstance writes. The screen's navigation callbacks are mapped onto fragment back-stack
 * operations. When the screen asks to show an ad, the request is held back and a subscription
 * offer dialog is shown first. Declining the offer runs the held ad starter; accepting opens the
 * subscription screen. Billing is observed while the view exists so that the dialog's price can
 * resolve.
 */
package alnera.ru.ctv.ui.fragments.kinolenta.episodes

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.ralvofen.kinolenta.analytics.constants.StartWatchEvent
import com.ralvofen.kinolenta.analytics.constants.StartWatchEvent.Source
import com.ralvofen.kinolenta.ui.screens.episodes.EpisodesScreen
import com.ralvofen.kinolenta.ui.screens.episodes.EpisodesViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import alnera.ru.ctv.Billing.mvvm.Billing
import alnera.ru.ctv.Billing.ui.SubscriptionFragment
import alnera.ru.ctv.MainActivity
import alnera.ru.ctv.Others.TextDialog
import alnera.ru.ctv.Others.WebViewDialog
import alnera.ru.ctv.R
import alnera.ru.ctv.Statitics.AdsPurchaiseReporter
import alnera.ru.ctv.databinding.FragmentKinolentaEpisodesBinding
import alnera.ru.ctv.ui.fragments.kinolenta.billing.KinolentaSubscriptionOfferPriceProvider
import alnera.ru.ctv.ui.fragments.kinolenta.billing.KinolentaSubscriptionOfferPriceState
import alnera.ru.ctv.ui.fragments.kinolenta.dialogs.KinolentaSubscriptionOfferDialog
import alnera.ru.ctv.ui.fragments.kinolenta.feed.KinolentaFeedFragment
import alnera.ru.ctv.ui.kit.compose.AppTheme
import alnera.ru.domain.ManualDI
import alnera.ru.domain.models.config.PackData

/**
 * The view is a single ComposeView from the binding. The two view models are scoped to this
 * fragment and shared by the screen, the offer dialog and the theme hooks.
 */
@AndroidEntryPoint
class KinolentaEpisodesFragment : Hilt_KinolentaEpisodesFragment<FragmentKinolentaEpisodesBinding>() {

    /**
     * Assigned in onCreateView; reading it earlier throws because it is lateinit.
     */
    private lateinit var billing: Billing

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        billing = ManualDI.provideBilling(requireContext())

        val subscriptionOfferPriceProvider = KinolentaSubscriptionOfferPriceProvider(billing)
        // Each emission of the initialized billing registers the price provider with the view
        // lifecycle and starts observeBilling in the fragment's lifecycleScope, which outlives a
        // single view.
        billing.getLiveDataInitedBilling(requireActivity() as MainActivity).observe(viewLifecycleOwner) {
            subscriptionOfferPriceProvider.observe(viewLifecycleOwner, it)
            lifecycleScope.launch { it.observeBilling() }
        }

        _binding = FragmentKinolentaEpisodesBinding.inflate(inflater, container, false)

        // Throws unless arguments were set, as newInstance does; the cast of SOURCE also fails
        // when that key is absent.
        val contentId = requireArguments().getInt(CONTENT_ID)
        val showEpisodes = requireArguments().getBoolean(SHOW_EPISODES)
        val source = requireArguments().getSerializable(SOURCE) as StartWatchEvent.Source

        binding.composeView.setContent {
            AppTheme(viewModel.themeFlow) {
                // A non-null pendingContentId means an ad request is waiting on the offer dialog;
                // startAdSessionState keeps the screen's callback that actually starts that ad.
                val pendingContentId = remember { mutableStateOf<Int?>(null) }
                val packData = remember { mutableStateOf<PackData?>(null) }
                val startAdSessionState = remember { mutableStateOf<(() -> Unit)?>(null) }
                val externalSubscription = viewModel.externalSubscription.collectAsState()

                // Runs once while this composition stays active and copies every packData emission
                // into state, so the dialog recomposes when the pack arrives.
                LaunchedEffect(Unit) {
                    viewModel.packData.collect { packData.value = it }
                }

                EpisodesScreen(
                    contentId = contentId,
                    viewModel = episodesViewModel,
                    isMainPage = showEpisodes,
                    source = source,
                    onNavigateToPlayer = {},
                    onNavigateBack = {
                        activity?.supportFragmentManager?.popBackStack()
                    },
                    onNavigateToEpisodes = { newContentId, title, genreName, genreId ->
                        activity?.let {
                            val context = it
                            // The current entry is popped before the replace, so moving between
                            // genres keeps one episodes entry on the back stack instead of
                            // stacking them.
                            val fragment = newInstance(newContentId, false, Source.Genre(genreName, genreId))
                            context.supportFragmentManager.popBackStack()
                            context.supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commitAllowingStateLoss()
                        }
                    },
                    onLastEpisodeWatched = {
                        if (source == Source.Feed) {
                            KinolentaFeedFragment.markLastEpisodeWatched()
                            parentFragmentManager.popBackStack()
                        } else if (source == Source.Search) {
                            KinolentaFeedFragment.markLastEpisodeWatched()
                            parentFragmentManager.popBackStack("kinolenta_search", 1)
                        } else {
                            parentFragmentManager.popBackStack()
                        }
                    },
                    onNavigateToTrailer = {},
                    isServer5 = true,
                    isAvailableAdultContent = true,
                    onShowAd = { episodeContentId: Int, startAdSession: () -> Unit ->
                        pendingContentId.value = episodeContentId
                        startAdSessionState.value = startAdSession
                    },
                    externalSubscription = externalSubscription.value,
                    isWatchable = false,
                    isScrollingActivated = false,
                )

                // Offer a subscription while an ad is pending and no external subscription is active
                if (pendingContentId.value != null && externalSubscription.value == null) {
                    // The dialog is drawn only when the pack is loaded and a price is known.
                    // Loading gives null, so nothing is shown yet. A Store state with price "299"
                    // and code "RUB" gives ("299", "RUB"), and the other case gives the pack's own
                    // price with no currency code.
                    packData.value?.let {
                        val priceAndCurrency: Pair<String, String?>? = when (val priceState = subscriptionOfferPriceProvider.priceState.value) {
                            KinolentaSubscriptionOfferPriceState.Loading -> { null }
                            KinolentaSubscriptionOfferPriceState.YooMoney -> { packData.value!!.price to null }
                            is KinolentaSubscriptionOfferPriceState.Store -> { priceState.price to priceState.currencyCode }
                        }
                        priceAndCurrency?.let {
                            KinolentaSubscriptionOfferDialog(
                                packData.value!!.getDuration(true),
                                it.first,
                                it.second,
                                {
                                    pendingContentId.value = null
                                    AdsPurchaiseReporter.openDialogPurchase(
                                        AdsPurchaiseReporter.WhereUserDid.Lenta,
                                        "5.0.7",
                                        tvMode
                                    )
                                    val fragment = SubscriptionFragment.newInstance(AdsPurchaiseReporter.WhereUserDid.Lenta)
                                    parentFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commitAllowingStateLoss()
                                },
                                {
                                    // Decline runs the stored ad starter once, then clears it and
                                    // the pending id. The guard stops a repeated callback from
                                    // starting a second ad.
                                    if (pendingContentId.value != null) {
                                        startAdSessionState.value?.invoke()
                                        startAdSessionState.value = null
                                        pendingContentId.value = null
                                    }
                                },
                                {
                                    // The dialog passes back one of the companion keys. The public
                                    // offer text comes from the view model's current pack and
                                    // shows nothing while it is null. The policy and terms keys
                                    // open a web dialog, and unknown keys are ignored.
                                    when (it) {
                                        PRIVACY_POLICY -> {
                                            val url = "https://cdn.example/policy/privacy-policy.html"
                                            val title = requireContext().getString(R.string.personal_data_processing_policy)
                                            WebViewDialog().show(requireContext(), url, title)
                                        }

                                        PUBLIC_OFFER -> {
                                            viewModel.packData.value?.let {
                                                TextDialog().show(
                                                    requireContext(),
                                                    it.packDesc,
                                                    getString(R.string.public_offer_title),
                                                )
                                            }
                                        }

                                        USER_AGREEMENT -> {
                                            val url = "https://cdn.example/policy/terms-of-use.html"
                                            val title = requireContext().getString(R.string.terms_of_use)
                                            WebViewDialog().show(requireContext(), url, title)
                                        }

                                        else -> Unit
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume, so portrait is forced again after returning from a screen that
        // changed orientation.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Both theme hooks delegate to the fragment's view model; only the adaptive check depends on
     * tvMode.
     */
    override fun isAdaptiveTheme(): Boolean {
        return viewModel.isAdaptiveTheme(tvMode)
    }

    override fun isLightTheme(): Boolean {
        return viewModel.isLightTheme()
    }

    /**
     * Created lazily on first access, which happens inside composition and the theme hooks, and
     * kept for the fragment's lifetime rather than the view's.
     */
    val viewModel: KinolentaEpisodesViewModel by viewModels()
    val episodesViewModel: EpisodesViewModel by viewModels()

    /**
     * The first four are bundle keys shared by newInstance and onCreateView. The last three are
     * the link keys the offer dialog reports back to the handler above.
     */
    companion object {
        private const val CONTENT_ID = "contentId"
        private const val SHOW_EPISODES = "show_episodes"
        private const val TITLE = "title"
        private const val SOURCE = "source"

        const val PUBLIC_OFFER = "PUBLIC_OFFER"
        const val USER_AGREEMENT = "USER_AGREEMENT"
        const val PRIVACY_POLICY = "PRIVACY_POLICY"

        // Builds the only argument bundle that onCreateView can read. The episode number is
        // written only when it is given, so its key is absent otherwise.
        fun newInstance(contentId: Int, showEpisodes: Boolean, source: Source, episodeNumber: Int? = null): KinolentaEpisodesFragment {
            val fragment = KinolentaEpisodesFragment()
            val bundle = Bundle()
            bundle.putInt(CONTENT_ID, contentId)
            bundle.putBoolean(SHOW_EPISODES, showEpisodes)
            bundle.putSerializable(SOURCE, source)
            if (episodeNumber != null) {
                bundle.putInt("episode_number", episodeNumber)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}

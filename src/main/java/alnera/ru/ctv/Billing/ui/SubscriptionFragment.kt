/*
 * Shows the subscription screen, where the user can buy a subscription or see and cancel the
 * current one, depending on which payment service the view model reports. onCreateView sets the
 * orientation lock, creates and initialises the view model, then waits for the first non-null
 * payment service. For yooMoneyWebView it shows one pack with buy and transfer buttons, or the
 * current pack with a cancel flow. For store services it shows a three-item purchase grid, or a
 * cancel button that opens the store's subscription page. The binding, enumPaymentService and
 * startClickTime fields are shared by the observers, the click handlers and the layout methods,
 * which onConfigurationChanged runs again on rotation.
 */
package alnera.ru.ctv.Billing.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.clearFragmentResultListener
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.jvm.JvmStatic

import alnera.ru.ctv.Adapters.PurchaseAdapter
import alnera.ru.ctv.Billing.SkuHashData
import alnera.ru.ctv.Fragments.BaseFragment
import alnera.ru.ctv.Others.SimpleDialog
import alnera.ru.ctv.Others.Utils
import alnera.ru.ctv.Others.observeAsEvent
import alnera.ru.ctv.Others.openLink
import alnera.ru.ctv.Others.WebViewDialog
import alnera.ru.ctv.R
import alnera.ru.ctv.Statitics.AdsPurchaiseReporter
import alnera.ru.ctv.ViewModels.SubscriptionViewModel
import alnera.ru.ctv.databinding.FragmentSubscriptionBinding
import alnera.ru.mathlibrary.TLoader
import alnera.ru.domain.ManualDI
import alnera.ru.domain.utils.LogD

import tv.alnera.androidbillingmodule.service.EnumPaymentService
import tv.alnera.androidbillingmodule.service.SkuDetailData
import tv.alnera.androidbillingmodule.service.strategy.yoomoney.yoomoneyWebView.data.PaymentUrlManager

/**
 * State is kept in the fields below and in viewModel; most view access goes through the nullable
 * binding, so a callback that runs after the view is gone does nothing, but setupOrientation uses
 * it with !!.
 */
class SubscriptionFragment : BaseFragment() {

    companion object {
        /**
         * Puts the three options into the argument bundle under the same keys that onCreateView
         * reads back; by default the back button is shown and the screen stays locked to
         * landscape.
         */
        @JvmStatic
        fun newInstance(
            whereUserDid: AdsPurchaiseReporter.WhereUserDid,
            showBackButton: Boolean = true,
            allowRotation: Boolean = false,
        ) = SubscriptionFragment().apply {
            arguments = bundleOf(
                "where_user_did" to whereUserDid,
                "show_back_button" to showBackButton,
                "allow_rotation" to allowRotation
            )
        }
    }

    /**
     * Assigned in onCreateView right after the view model is initialised; setupOrientation and the
     * portrait/landscape button code dereference it with !!, so they may only run after inflation.
     */
    private var binding: FragmentSubscriptionBinding? = null
    /**
     * A new instance comes from ManualDI on every onCreateView and is released through destroy()
     * in onDestroy.
     */
    private var viewModel: SubscriptionViewModel? = null
    /**
     * Passed on to BuySubscriptionFragment, EmailTransferSubscriptionFragment and buyPurchase; it
     * stays at Menu when the bundle lookup yields null.
     */
    private var whereUserDid = AdsPurchaiseReporter.WhereUserDid.Menu
    /**
     * Passed unchanged to both child purchase fragments, so the rotation policy chosen here
     * carries over to the next screen.
     */
    private var allowRotation = false

    /**
     * Keeps its default until the first non-null service arrives from the view model;
     * setupSubscriptionOrientation, setupOrientation and openSubscriptionsPage read it to choose a
     * layout or a store. LiveData delivers only once the view lifecycle has started, so the
     * setupOrientation call at the end of onCreateView on a fresh instance still sees
     * yooMoneyWebView.
     */
    private var enumPaymentService: EnumPaymentService = EnumPaymentService.yooMoneyWebView

    /**
     * One debounce timestamp shared by the buy and transfer buttons. It starts at construction
     * time, so a tap within 500 ms of creation is ignored: created at t=1000, a tap at 1300 is
     * dropped, and a tap at 1600 is accepted and moves the stamp to 1600.
     */
    private var startClickTime = System.currentTimeMillis()

    /**
     * The keyboard is dismissed each time the screen returns to the foreground, not only on first
     * display.
     */
    override fun onResume() {
        super.onResume()

        hideKeyboard()
    }

    /**
     * Does nothing when the fragment is detached or no view has focus; otherwise it hides the
     * keyboard through the focused view's window token.
     */
    private fun hideKeyboard() {
        activity?.run {
            val view = currentFocus
            if (view != null) {
                val imm =
                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Reads the flag through getFromBundle with savedInstanceState; a null result keeps the
        // field's current value.
        allowRotation =
            getFromBundle(savedInstanceState, "allow_rotation")
                ?: allowRotation

        // Без разрешения на поворот экран фиксируется в альбомной ориентации
        if (allowRotation || isRotationAllowed()) {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        } else {
            // USER_LANDSCAPE still lets the device use either landscape direction, following the
            // sensor and the user's rotation setting.
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
        }

        // The payment URL from the presets repository is copied into the PaymentUrlManager
        // singleton on every view creation, before the view model is obtained.
        val url = PaymentUrlManager.getInstance(requireActivity())
        url.savePaymentUrl(ManualDI.providePresetsRepository(requireActivity()).getPaymentUrl())

        // The back button is shown unless the bundle lookup explicitly gives false.
        val showBackButton =
            getFromBundle(savedInstanceState, "show_back_button") ?: true
        whereUserDid = getFromBundle(savedInstanceState, "where_user_did") ?: whereUserDid
        // Computed only once here and passed to setupPurchaseRecyclerView; onConfigurationChanged
        // does not recompute it.
        val isRtl = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
        LogD.d("subscription", "FragmentSubscription open")

        viewModel = ManualDI.provideSubscriptionViewModel(requireContext())

        // init() is called before any LiveData is requested from the view model below.
        viewModel?.init()
        binding = FragmentSubscriptionBinding.inflate(inflater, container, false)

        setTheme()

        // On TV the kinolenta row and its divider are removed from the layout for the whole life
        // of this view.
        if (viewModel?.isTvMode == true) {
            binding?.kinolentaDivider?.visibility = View.GONE
            binding?.kinolentaContainer?.visibility = View.GONE
        }
        // The loader stays visible until a branch below gets usable data: a matching pack, or a
        // non-empty SKU map.
        binding?.progressBarLoader?.visibility = View.VISIBLE

        // Despite its name, this flag turns true after the first non-null service is handled.
        // Every later emission returns early, so the screen is built once per view and a later
        // change of service is ignored. Null emissions are skipped without setting the flag.
        var isFirstCall = false

        viewModel?.getInitedPaymentServiceLiveData(requireActivity())
            ?.observe(viewLifecycleOwner) { servicePayment ->

                if (servicePayment != null) {
                    if (isFirstCall) return@observe
                    isFirstCall = true
                    enumPaymentService = servicePayment

                    if (servicePayment == EnumPaymentService.yooMoneyWebView) {
                        binding?.progressBarLoader?.visibility = View.VISIBLE

                        // Each emission of the subscription state resets the visibility of both
                        // containers and registers another packs observer for the chosen branch.
                        viewModel?.liveDataHasSubscribed?.observe(viewLifecycleOwner) { data ->

                            LogD.d(
                                "subscription",
                                "FragmentSubscription observer info == ${data.packName}/${data.isHasSubscribed}/${data.purchaseTimeEnd}"
                            )

                            // Если подписка есть
                            if (data.isHasSubscribed) {
                                binding?.subscriptionContainer?.visibility = View.VISIBLE
                                binding?.buyContainer?.visibility = View.GONE
                                binding?.trafficCheckBox?.visibility = View.GONE

                                // Пакет текущей подписки ищем по sku_id
                                viewModel?.packs?.observe(viewLifecycleOwner) { packs ->
                                    val pack = packs.find { it.identifier == data.sku_id }
                                    // If no pack matches sku_id yet, the loader stays visible and
                                    // nothing else is filled in; a later packs emission tries the
                                    // lookup again.
                                    LogD.d("subscription", "FragmentSubscription observer pack == ${pack?.packId}")
                                    if (pack == null) {
                                        binding?.progressBarLoader?.visibility = View.VISIBLE
                                        return@observe
                                    }

                                    binding?.progressBarLoader?.visibility = View.GONE
                                    binding?.textViewDescription?.text = pack.packDesc
                                    binding?.textViewTitle?.text =
                                        pack.getName(viewModel!!.isRussianLanguage)
                                    // The format arguments are passed in the order name, price,
                                    // duration, and the placeholders in current_subscription must
                                    // follow that order.
                                    binding?.textViewCurrentSubscribe?.text = String.format(
                                        getString(R.string.current_subscription),
                                        pack.getName(viewModel!!.isRussianLanguage),
                                        pack.price,
                                        pack.getDuration(viewModel!!.isRussianLanguage)
                                    )

                                    LogD.d(
                                        "subscription",
                                        "FragmentSubscription observer 2 dateInitBilling == ${data.hashCode()}"
                                    )

                                    // The end date is shown as day.month.year in the default
                                    // locale; when it is null, the period text is left unchanged.
                                    data.purchaseTimeEnd?.let { date ->

                                        binding?.textViewCurrentSubscribePeriod?.text = String.format(
                                            getString(R.string.current_subscription_period),
                                            SimpleDateFormat(
                                                "dd.MM.yyyy",
                                                Locale.getDefault()
                                            ).format(date)
                                        )
                                    }

                                    // The cancel button is offered only while the subscription is
                                    // not already cancelled.
                                    binding?.buttonCancel?.visibility =
                                        if (data.isCanceled) View.GONE else View.VISIBLE

                                    // A tap creates a fresh confirmation dialog. Its result
                                    // listener is registered through a main-looper post, and the
                                    // dialog is added in a separate transaction.
                                    binding?.buttonCancel?.setOnClickListener { view ->
                                        val dialog: CancelSubscriptionDialog =
                                            CancelSubscriptionDialog.newInstance()
                                        Handler(Looper.getMainLooper()).post {
                                            // Runs when the dialog sends a result under this key.
                                            // It disables the subscription through yooMoneyWebView
                                            // for this pack and swaps the cancel button for the
                                            // cancelled label with the end date. It then removes
                                            // itself, so a later result under the same key does
                                            // not disable the subscription twice.
                                            dialog.setFragmentResultListener("cancel_subscription_request_key") { _, _ ->
                                                viewModel?.launchDisableSubscription(
                                                    EnumPaymentService.yooMoneyWebView,
                                                    pack
                                                )

                                                binding?.buttonCancel?.visibility = View.GONE
                                                data.purchaseTimeEnd?.let { date ->

                                                    binding?.buttonCancelled?.visibility =
                                                        View.VISIBLE

                                                    binding?.buttonCancelled?.run {
                                                        text = String.format(
                                                            getString(R.string.current_subscription_period_cancelled),
                                                            SimpleDateFormat(
                                                                "dd.MM.yyyy",
                                                                Locale.getDefault()
                                                            ).format(date)
                                                        )
                                                    }
                                                }
                                                dialog.clearFragmentResultListener(
                                                    "cancel_subscription_request_key"
                                                )
                                            }
                                        }

                                        // The dialog's toString() is used as its tag.
                                        // commitAllowingStateLoss avoids the IllegalStateException
                                        // that a plain commit throws after the activity state has
                                        // been saved.
                                        requireActivity()
                                            .supportFragmentManager
                                            .beginTransaction()
                                            .add(dialog, dialog.toString())
                                            .commitAllowingStateLoss()
                                    }

                                    // The cancelled label follows isCanceled, but only when an end
                                    // date exists. With isCanceled true and a date, the label
                                    // shows the cancelled period; with false it is hidden; with no
                                    // date, neither its visibility nor its text is touched.
                                    data.purchaseTimeEnd?.let { date ->
                                        binding?.buttonCancelled?.visibility =
                                            if (data.isCanceled) View.VISIBLE else View.GONE
                                        binding?.buttonCancelled?.run {
                                            text = String.format(
                                                getString(R.string.current_subscription_period_cancelled),
                                                SimpleDateFormat(
                                                    "dd.MM.yyyy",
                                                    Locale.getDefault()
                                                ).format(date)
                                            )
                                        }
                                    }
                                }

                                // For D-pad navigation, pressing down or right on the back button
                                // moves focus to the cancel button.
                                binding?.buttonCancel?.let {
                                    binding?.buttonBack?.nextFocusDownId = it.id
                                    binding?.buttonBack?.nextFocusRightId = it.id
                                }
                            } else {
                                // Not subscribed: the buy container is shown and the loader stays
                                // until a first pack arrives.
                                binding?.progressBarLoader?.visibility = View.VISIBLE
                                binding?.subscriptionContainer?.visibility = View.GONE
                                binding?.buyContainer?.visibility = View.VISIBLE
                                // The traffic checkbox appears only off TV; when viewModel is
                                // null, the comparison is false and the checkbox stays as it was.
                                if (viewModel?.isTvMode == false) binding?.trafficCheckBox?.visibility = View.VISIBLE

                                viewModel?.packs?.observe(viewLifecycleOwner) { packs ->
                                    // Отображается только 1-ый пакет
                                    val pack = packs.firstOrNull()
                                    LogD.d("subscription", "FragmentSubscription observer pack == ${pack?.packId}")
                                    // An empty packs list keeps the loader visible and leaves the
                                    // buttons without text or handlers.
                                    if (pack == null) {
                                        binding?.progressBarLoader?.visibility = View.VISIBLE
                                        return@observe
                                    }

                                    binding?.textViewDescription?.text = pack.packDesc
                                    binding?.progressBarLoader?.visibility = View.GONE
                                    binding?.textViewTitle?.text =
                                        pack.getName(viewModel!!.isRussianLanguage)
                                    // The button caption puts name, price and duration into
                                    // premium_subscription_item in that order.
                                    binding?.buttonBuy?.text = String.format(
                                        getString(R.string.premium_subscription_item),
                                        pack.getName(viewModel!!.isRussianLanguage),
                                        pack.price,
                                        pack.getDuration(viewModel!!.isRussianLanguage)
                                    )

                                    binding?.buttonBuy?.setOnClickListener { view ->
                                        if (System.currentTimeMillis() - startClickTime >= 500) {
                                            startClickTime = System.currentTimeMillis()

                                            // The checkbox state is read at tap time, not when the
                                            // pack arrived, and is passed to the next screen.
                                            val isSpendAllTraffic =
                                                binding?.trafficCheckBox?.isChecked ?: false
                                            val fragment = BuySubscriptionFragment.newInstance(
                                                isSpendAllTraffic,
                                                whereUserDid,
                                                allowRotation
                                            )
                                            // Replaces this screen in fragment_container and keeps
                                            // it on the back stack under the name
                                            // SubscriptionFragment, so Back or a pop by that name
                                            // returns here.
                                            activity?.supportFragmentManager
                                                ?.beginTransaction()
                                                ?.replace(R.id.fragment_container, fragment)
                                                ?.addToBackStack("SubscriptionFragment")
                                                ?.commitAllowingStateLoss()
                                        }
                                    }

                                    binding?.buttonTransfer?.setOnClickListener { view ->
                                        if (System.currentTimeMillis() - startClickTime >= 500) {
                                            startClickTime = System.currentTimeMillis()

                                            val isSpendAllTraffic =
                                                binding?.trafficCheckBox?.isChecked ?: false
                                            // Same flow as buy, but for the email transfer screen;
                                            // its back-stack entry has no name.
                                            val fragment =
                                                EmailTransferSubscriptionFragment.newInstance(
                                                    isSpendAllTraffic,
                                                    whereUserDid,
                                                    allowRotation
                                                )
                                            activity?.supportFragmentManager
                                                ?.beginTransaction()
                                                ?.replace(R.id.fragment_container, fragment)
                                                ?.addToBackStack(null)
                                                ?.commitAllowingStateLoss()
                                        }
                                    }
                                }

                                binding?.buttonBuy?.let {
                                    binding?.buttonBack?.nextFocusDownId = it.id
                                    binding?.buttonBack?.nextFocusRightId = it.id
                                }
                            }
                        }
                        // Focus is requested as soon as the observers are attached, before any
                        // subscription state has been delivered.
                        binding?.buttonBuy?.requestFocus()
                    } else {
                        // Для оплаты через магазин кнопки покупки и переноса скрыты, вместо них показывается список товаров
                        binding?.buttonTransfer?.visibility = View.GONE
                        binding?.buttonBuy?.visibility = View.GONE
                        binding?.progressBarLoader?.visibility = View.VISIBLE
                        // Store services: the purchase LiveData for the chosen service supplies
                        // the SKU details that drive the grid.
                        viewModel?.getLiveDataPurchase(enumPaymentService)
                            ?.observe(viewLifecycleOwner) { purchase ->

                                val skuDetailsMap = purchase.skuDetailsMap
                                // Only a non-empty SKU map hides the loader. A null or empty map
                                // goes to toastError, and the loader stays visible.
                                if (!skuDetailsMap.isNullOrEmpty()) {
                                    binding?.progressBarLoader?.visibility = View.GONE

                                    // When the presets repository already reports a subscription,
                                    // the status view is shown straight away and the purchase grid
                                    // is never built.
                                    if (ManualDI.providePresetsRepository(requireActivity()).isHasSubscription()) {
                                        binding?.subscriptionContainer?.visibility = View.VISIBLE
                                        binding?.buyContainer?.visibility = View.GONE
                                        binding?.trafficCheckBox?.visibility = View.GONE
                                        binding?.buttonCancel?.visibility = View.VISIBLE
                                        // Store layout and handler: cancelling opens the store's
                                        // own subscription page, and no end date or cancelled
                                        // label is shown.
                                        setupStoreCancelButtonLayout()
                                        binding?.buttonCancel?.setOnClickListener { openSubscriptionsPage() }
                                        binding?.buttonCancelled?.visibility = View.GONE
                                        binding?.textViewCurrentSubscribe?.setText(R.string.dialog_have_premium_content)
                                    } else {
                                        binding?.subscriptionContainer?.visibility = View.GONE
                                        binding?.buyContainer?.visibility = View.VISIBLE
                                        binding?.purchaseRecyclerView?.visibility = View.VISIBLE
                                        // Not subscribed: the grid is filled from the SKU map, and
                                        // its item taps call buyPurchase.
                                        setupPurchaseRecyclerView(
                                            enumPaymentService,
                                            skuDetailsMap,
                                            isRtl
                                        )
                                        // A later true value switches this view from the grid to
                                        // the status view; a false value leaves the grid as it is.
                                        viewModel?.liveDataHasSubscribed?.observe(viewLifecycleOwner) { data ->

                                            // Если подписка есть
                                            if (data.isHasSubscribed) {
                                                binding?.subscriptionContainer?.visibility =
                                                    View.VISIBLE
                                                binding?.buyContainer?.visibility = View.GONE
                                                binding?.trafficCheckBox?.visibility = View.GONE
                                                binding?.buttonCancel?.visibility = View.VISIBLE
                                                setupStoreCancelButtonLayout()
                                                binding?.buttonCancel?.setOnClickListener { openSubscriptionsPage() }
                                                binding?.buttonCancelled?.visibility = View.GONE
                                                binding?.textViewCurrentSubscribe?.setText(R.string.dialog_have_premium_content)
                                            }
                                        }
                                    }
                                } else {
                                    // The error is handed to the view model to show, and the
                                    // loader remains on screen.
                                    viewModel?.toastError(purchase.error)
                                }

                            }
                    }
                }
            }

        // Only the back button's visibility depends on this flag; its click handler is still
        // attached below.
        if (!showBackButton) binding?.buttonBack?.visibility = View.GONE

        binding?.buttonBack?.setOnClickListener {
            activity?.onBackPressed()
        }

        // Each tap adds another observeAsEvent subscription, using the view's context cast to
        // LifecycleOwner. If a WebView is available, the URL opens in WebViewDialog. Otherwise a
        // SimpleDialog puts the URL into the error text and takes the result of Utils.checkBrowser
        // as its last argument.
        binding?.textViewPrivacyPolicy?.setOnClickListener { view ->
            viewModel?.privacyPolicy?.observeAsEvent(view.context as LifecycleOwner) { url ->
                if (Utils.isWebViewAvailable(requireContext())) {
                    val dialog = WebViewDialog()
                    dialog.show(requireContext(), url, "")
                } else {

                    SimpleDialog.show(
                        requireContext(),
                        requireContext().getString(R.string.personal_data_processing_policy),
                        String.format(
                            requireContext().getString(R.string.personal_data_processing_policy_error),
                            url
                        ),
                        Utils.checkBrowser(requireContext())
                    )
                }
            }
        }

        // Same path as the privacy policy link, using the user agreement URL and the terms-of-use
        // strings.
        binding?.textViewTermsOfUse?.setOnClickListener { view ->
            viewModel?.userAgreement?.observeAsEvent(view.context as LifecycleOwner) { url ->
                if (Utils.isWebViewAvailable(requireContext())) {
                    val dialog = WebViewDialog()
                    dialog.show(requireContext(), url, "")
                } else {

                    SimpleDialog.show(
                        requireContext(),
                        requireContext().getString(R.string.terms_of_use),
                        String.format(
                            requireContext().getString(R.string.terms_of_use_error),
                            url
                        ),
                        Utils.checkBrowser(requireContext())
                    )
                }
            }
        }



        // On TV a link is underlined only while it holds focus, and its plain resource text comes
        // back when focus leaves, so the underline marks the D-pad position.
        if (viewModel?.isTvMode == true) {
            binding?.trafficCheckBox?.visibility = View.GONE
            binding?.textViewPrivacyPolicy?.onFocusChangeListener =
                View.OnFocusChangeListener { view, hasFocus ->
                    if (hasFocus) {
                        binding?.textViewPrivacyPolicy?.let {
                            setUnderlineText(
                                it,
                                R.string.personal_data_processing_policy
                            )
                        }
                    } else {
                        binding?.textViewPrivacyPolicy?.setText(R.string.personal_data_processing_policy)
                    }
                }

            binding?.textViewTermsOfUse?.onFocusChangeListener =
                View.OnFocusChangeListener { view, hasFocus ->
                    if (hasFocus) {
                        binding?.textViewTermsOfUse?.let {
                            setUnderlineText(
                                it,
                                R.string.terms_of_use
                            )
                        }
                    } else {
                        binding?.textViewTermsOfUse?.setText(R.string.terms_of_use)
                    }
                }
        } else {

            // Off TV, both links stay underlined all the time.
            binding?.textViewPrivacyPolicy?.let { setUnderlineText(it, R.string.personal_data_processing_policy) }
            binding?.textViewTermsOfUse?.let { setUnderlineText(it, R.string.terms_of_use) }
        }

        // Applies the layout for the current orientation once the view exists;
        // onConfigurationChanged repeats this on rotation.
        setupOrientation(resources.configuration.orientation)

        return binding?.root
    }

    override fun onDestroy() {
        LogD.d("subscription", "FragmentSubscription onDestroy")

        // Tied to the fragment's own destruction, not to the view's, so the view model outlives a
        // view that is destroyed while the fragment stays on the back stack.
        viewModel?.destroy()
        super.onDestroy()
    }

    /**
     * Called only when the activity handles configuration changes itself. Theme and orientation
     * layout are then applied again on the existing views, but isRtl and the grid's adapter stay
     * as they were built.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        setTheme()
        setupOrientation(newConfig.orientation)
    }

    /**
     * Landscape gives an 8 dp start margin, no top margin and vertical centring. Portrait gives a
     * 10 dp top margin, no start margin and horizontal centring. Any other orientation value gets
     * both margins at 0 and horizontal centring. Width is always wrap_content and weight 0.
     */
    private fun setupStoreCancelButtonLayout(orientation: Int = resources.configuration.orientation) {
        binding?.buttonCancel?.run {
            val newLayoutParams = layoutParams.apply {
                width = ViewGroup.LayoutParams.WRAP_CONTENT
                (this as? LinearLayout.LayoutParams)?.apply {
                    weight = 0f
                    marginStart = if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        Utils.dpToPx(requireContext(), 8)
                    } else {
                        0
                    }
                    topMargin = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        Utils.dpToPx(requireContext(), 10)
                    } else {
                        0
                    }
                    gravity = if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        Gravity.CENTER_VERTICAL
                    } else {
                        Gravity.CENTER_HORIZONTAL
                    }
                }
            }
            // Assigning layoutParams back triggers a new layout pass with the changed values.
            layoutParams = newLayoutParams
        }
    }

    /**
     * In landscape the container lays its children side by side, and the sub-container takes width
     * 0 with weight 1 to fill the leftover space. In portrait the children are stacked and the
     * sub-container spans the full width.
     */
    private fun setupSubscriptionOrientation(orientation: Int) {
        val isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE)
        binding?.subscriptionContainer?.orientation =
            if (isLandscape) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        binding?.subscriptionSubContainer?.run {
            gravity = if (isLandscape) Gravity.START else Gravity.CENTER
            layoutParams = layoutParams.apply {
                (this as LinearLayout.LayoutParams).apply {
                    width = if (isLandscape) 0 else ViewGroup.LayoutParams.MATCH_PARENT
                    weight = if (isLandscape) 1f else 0f
                }
            }
        }
        // For store services the cancel button uses the store layout; otherwise it gets the
        // yooMoney sizing below.
        if (enumPaymentService != EnumPaymentService.yooMoneyWebView) {
            setupStoreCancelButtonLayout(orientation)
        } else {
            // yooMoney cancel button: in landscape it is wrap_content with weight 1 and no top
            // margin; in portrait it is match_parent with weight 0 and a 10 dp top margin.
            binding?.buttonCancel?.run {
                layoutParams = layoutParams.apply {
                    (this as LinearLayout.LayoutParams).apply {
                        width =
                            if (isLandscape) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
                        weight = if (isLandscape) 1f else 0f
                        topMargin = if (isLandscape) 0 else
                            Utils.dpToPx(requireContext(), 10)
                    }
                }
            }
        }
    }

    /**
     * Only huawei selects the AppGallery page and package; every other service, including
     * yooMoneyWebView, falls back to the Play subscriptions page.
     */
    private fun openSubscriptionsPage() {
        val (address, packageName) = when (enumPaymentService) {
            EnumPaymentService.huawei -> "https://appgallery.huawei.com/" to "com.huawei.appmarket"
            else -> "https://play.google.com/store/account/subscriptions" to "com.android.vending"
        }
        // The intent is pinned to the store package. When that app is missing, startActivity
        // throws ActivityNotFoundException and the same address goes to openLink instead.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("$address")).apply {
            setPackage(packageName)
        }
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context?.openLink(address)
        }
    }

    /**
     * Called only with a non-empty SKU map. It sizes the containers, writes the price description
     * and attaches the adapter, layout manager and decoration.
     */
    private fun setupPurchaseRecyclerView(
        enumPaymentService: EnumPaymentService,
        skuDetails: Map<String, SkuDetailData>,
        isRtl: Boolean,
    ) {
        // The buy container is set to wrap_content height with weight 0, so it no longer stretches
        // to fill the remaining space.
        binding?.buyContainer?.run {
            layoutParams = layoutParams.apply {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                (this as? LinearLayout.LayoutParams)?.apply {
                    weight = 0f
                }
            }
        }
        binding?.purchaseRecyclerView?.run {
            layoutParams = layoutParams.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                (this as? LinearLayout.LayoutParams)?.apply {
                    weight = 0f
                }
            }
        }
        val isTheme = TLoader.getTheme(context)
        // Any service other than google uses the huawei identifiers. The three entries are read by
        // index below as one month, three months and half a year.
        val purchaseIdList = if (enumPaymentService == EnumPaymentService.google) {
            listOf(
                SkuHashData.google_month,
                SkuHashData.google_three_month,
                SkuHashData.google_half_year
            )
        } else {
            listOf(
                SkuHashData.huawei_month,
                SkuHashData.huawei_three_month,
                SkuHashData.huawei_half_year,
            )
        }
        // A missing identifier gives an empty price and currency. If the half-year entry is
        // absent, its line is formatted with a single space where "price currency" would be.
        val priceOneMonth = skuDetails[purchaseIdList[0]]?.price ?: ""
        val priceThreeMounts = skuDetails[purchaseIdList[1]]?.price ?: ""
        val priceSixMounts = skuDetails[purchaseIdList[2]]?.price ?: ""

        val currencyOneMonth = skuDetails[purchaseIdList[0]]?.priceCurrencyCode ?: ""
        val currencyThreeMounts = skuDetails[purchaseIdList[1]]?.priceCurrencyCode ?: ""
        val currencySixMounts = skuDetails[purchaseIdList[2]]?.priceCurrencyCode ?: ""
        // The description joins a prefix (TV or touch variant), the three per-period price lines,
        // and a suffix.
        val descriptionText = buildString {
            append(
                getString(
                    if (viewModel?.isTvMode == true) R.string.text_purchase_label_before_price_tv
                    else R.string.text_purchase_label_before_price
                )
            )
            append(
                String.format(
                    getString(R.string.each_month),
                    "$priceOneMonth $currencyOneMonth"
                )
            )
            append(
                String.format(
                    getString(R.string.each_three_months),
                    "$priceThreeMounts $currencyThreeMounts"
                )
            )
            append(
                String.format(
                    getString(R.string.each_six_months),
                    "$priceSixMounts $currencySixMounts"
                )
            )
            append(getString(R.string.text_purchase_label_after_price))
        }
        binding?.textViewDescription?.text = descriptionText

        // These identifiers go to the adapter in the same month, three-month and six-month order
        // as the price lookups above.
        val skuIdList = listOf(
            SkuHashData.Sku.oneMonth,
            SkuHashData.Sku.threeMounts,
            SkuHashData.Sku.sixMounts
        )
        val adapter = PurchaseAdapter(
            requireContext(),
            skuDetails,
            isTheme,
            skuIdList,
            enumPaymentService,
            isRtl
        )
        // The value the adapter reports for the tapped item is passed to buyPurchase together with
        // the service and whereUserDid.
        adapter.setOnPurchaseInterface {
            viewModel?.buyPurchase(
                enumPaymentService,
                it,
                whereUserDid
            )
        }

        // With 3 spans, HORIZONTAL (portrait) stacks the three items in one column, and VERTICAL
        // (landscape) puts them in one row; the decoration spacing follows the same flag.
        val layoutManager = GridLayoutManager(requireContext(), 3)
        layoutManager.orientation = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) GridLayoutManager.HORIZONTAL else GridLayoutManager.VERTICAL
        val horizontalPurchase = layoutManager.orientation == GridLayoutManager.HORIZONTAL
        // Adds a decoration without removing earlier ones; setupOrientation clears them all when
        // it rebuilds the decoration.
        binding?.purchaseRecyclerView?.addItemDecoration(buildPurchaseDecoration(horizontalPurchase))
        binding?.purchaseRecyclerView?.layoutManager = layoutManager
        binding?.purchaseRecyclerView?.adapter = adapter
        // The scroll is posted so that it runs after the first layout. The target is the last
        // index by map size; a map of 3 entries scrolls to position 2.
        binding?.purchaseRecyclerView?.post {
            binding?.purchaseRecyclerView?.smoothScrollToPosition(skuDetails.size - 1)
        }
    }

    /**
     * Horizontal mode gives every item 10 dp above and below. Vertical mode adds 10 dp on left and
     * right to items other than the first and last. With 3 items only position 1 gets side
     * spacing. A view with no adapter position (-1) also gets side spacing, since -1 is neither 0
     * nor count - 1.
     */
    private fun buildPurchaseDecoration(isHorizontal: Boolean) =
        object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State,
            ) {
                val position = parent.getChildAdapterPosition(view)
                val count = state.itemCount
                val margin = Utils.dpToPx(requireContext(), 10)
                if (isHorizontal) {
                    outRect.top = margin
                    outRect.bottom = margin
                } else {
                    if (position != 0 && position != count - 1) {
                        // Применяем margin только для средних элементов
                        outRect.left = margin
                        outRect.right = margin
                    }
                }
            }
        }

    /**
     * When TLoader.getTheme returns true, the Light colours and the non-dark drawables are used;
     * when it returns false, the Dark or _dark variants are used. Called on creation and on every
     * configuration change.
     */
    private fun setTheme() {
        val isTheme = TLoader.getTheme(context)
        binding?.root?.setBackgroundResource(if (isTheme) R.color.colorLightGray000 else R.color.colorDarkGray000)
        binding?.toolbar?.setBackgroundResource(if (isTheme) R.color.colorLightGray000 else R.color.colorDarkGray000)
        binding?.textViewTitle?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isTheme) R.color.colorLightGray600 else R.color.colorDarkGray500
            )
        )
        binding?.buttonBack?.setImageResource(if (isTheme) R.drawable.selector_ic_back else R.drawable.selector_ic_back_dark)
        binding?.buttonBack?.setBackgroundResource(if (isTheme) R.color.colorLightGray000 else R.color.colorDarkGray000)

        // On TV both buttons use selector backgrounds with colour state lists. Off TV the buy
        // button gets a gradient with fixed white text, while transfer keeps the selector style.
        if (viewModel?.isTvMode == true) {
            binding?.buttonBuy?.setBackgroundResource(if (isTheme) R.drawable.bg_selector_dialog_button_tv else R.drawable.bg_selector_dialog_button_tv_dark)
            binding?.buttonBuy?.setTextColor(
                ContextCompat.getColorStateList(
                    requireContext(),
                    if (isTheme) R.color.button_dialog_text_accent_color_selector else R.color.button_dialog_text_accent_color_selector_dark
                )
            )
            binding?.buttonTransfer?.setBackgroundResource(if (isTheme) R.drawable.bg_selector_dialog_button_tv else R.drawable.bg_selector_dialog_button_tv_dark)
            binding?.buttonTransfer?.setTextColor(
                ContextCompat.getColorStateList(
                    requireContext(),
                    if (isTheme) R.color.button_dialog_text_accent_color_selector else R.color.button_dialog_text_accent_color_selector_dark
                )
            )
        } else {
            binding?.buttonBuy?.setBackgroundResource(if (isTheme) R.drawable.bg_dialog_accent_gradient_button else R.drawable.bg_dialog_accent_gradient_button_dark)
            binding?.buttonBuy?.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorWhite
                )
            )
            binding?.buttonTransfer?.setBackgroundResource(if (isTheme) R.drawable.bg_selector_dialog_button_tv else R.drawable.bg_selector_dialog_button_tv_dark)
            binding?.buttonTransfer?.setTextColor(
                ContextCompat.getColorStateList(
                    requireContext(),
                    if (isTheme) R.color.button_dialog_text_accent_color_selector else R.color.button_dialog_text_accent_color_selector_dark
                )
            )
        }

        // The cancel button uses the incorrect-style selector, while the cancelled label uses the
        // normal dialog selector.
        binding?.buttonCancel?.setBackgroundResource(if (isTheme) R.drawable.bg_selector_dialog_incorrect_tv else R.drawable.bg_selector_dialog_incorrect_tv_dark)
        binding?.buttonCancel?.setTextColor(
            ContextCompat.getColorStateList(
                requireContext(),
                if (isTheme) R.color.button_dialog_text_incorrect_color_selector else R.color.button_dialog_text_incorrect_color_selector_dark
            )
        )

        binding?.buttonCancelled?.setBackgroundResource(if (isTheme) R.drawable.bg_selector_dialog_button_tv else R.drawable.bg_selector_dialog_button_tv_dark)
        binding?.buttonCancelled?.setTextColor(
            ContextCompat.getColorStateList(
            requireContext(),
            if (isTheme) R.color.button_dialog_text_accent_color_selector else R.color.button_dialog_text_accent_color_selector_dark)
        )
        binding?.textViewCurrentSubscribe?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isTheme) R.color.colorLightGray600 else R.color.colorDarkGray500
            )
        )
        binding?.textViewCurrentSubscribePeriod?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isTheme) R.color.colorLightGray400 else R.color.colorDarkGray400
            )
        )
        binding?.textViewSubscriptionBenefits?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isTheme) R.color.colorLightGray400 else R.color.colorDarkGray400
            )
        )
        binding?.textViewKinolenta?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isTheme) R.color.colorLightGray600 else R.color.colorDarkGray500
            )
        )
        binding?.textViewShowKinolenta?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isTheme) R.color.colorLightGray400 else R.color.colorDarkGray400
            )
        )
        binding?.textViewDisableAd?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isTheme) R.color.colorLightGray600 else R.color.colorDarkGray500
            )
        )
        binding?.textViewShowDisableAd?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isTheme) R.color.colorLightGray400 else R.color.colorDarkGray400
            )
        )
        binding?.textViewHighQuality?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isTheme) R.color.colorLightGray600 else R.color.colorDarkGray500
            )
        )
        binding?.textViewShowHighQuality?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isTheme) R.color.colorLightGray400 else R.color.colorDarkGray400
            )
        )
        binding?.textViewDescription?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isTheme) R.color.colorLightGray400 else R.color.colorDarkGray400
            )
        )
        binding?.trafficCheckBox?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isTheme) R.color.colorLightGray600 else R.color.colorDarkGray500
            )
        )
        binding?.trafficCheckBox?.setButtonDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                if (isTheme) R.drawable.check_box_selector else R.drawable.check_box_selector_dark
            )
        )

        binding?.imageViewDisableAd?.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                if (isTheme) R.drawable.ic_no_ads else R.drawable.ic_no_ads_dark
            )
        )
        binding?.imageViewKinolenta?.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                if (isTheme) R.drawable.ic_kinolenta else R.drawable.ic_kinolenta_dark
            )
        )
        binding?.imageViewHighQuality?.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                if (isTheme) R.drawable.ic_hd_quality else R.drawable.ic_hd_quality_dark
            )
        )
        binding?.textViewPrivacyPolicy?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isTheme) R.color.colorAccent else R.color.colorAccentDark
            )
        )
        binding?.textViewTermsOfUse?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isTheme) R.color.colorAccent else R.color.colorAccentDark
            )
        )
    }

    /**
     * The policy links sit side by side in landscape with no facing margins, and are stacked in
     * portrait with 10 dp between them. This method then adjusts the subscription and purchase
     * layouts. binding must already be set.
     */
    private fun setupOrientation(orientation: Int) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding!!.policiesContainer.orientation = LinearLayout.HORIZONTAL
            binding!!.textViewPrivacyPolicy.updateLayoutParams<LinearLayout.LayoutParams> {
                bottomMargin = 0
            }
            binding!!.textViewTermsOfUse.updateLayoutParams<LinearLayout.LayoutParams> {
                topMargin = 0
            }
        } else {
            binding!!.policiesContainer.orientation = LinearLayout.VERTICAL
            binding!!.textViewPrivacyPolicy.updateLayoutParams<LinearLayout.LayoutParams> {
                bottomMargin = Utils.dpToPx(requireContext(), 10)
            }
            binding!!.textViewTermsOfUse.updateLayoutParams<LinearLayout.LayoutParams> {
                topMargin = Utils.dpToPx(requireContext(), 10)
            }
        }

        setupSubscriptionOrientation(orientation)

        // Store services: the grid orientation is flipped to match the screen, and its decorations
        // are replaced with one built for the new direction.
        if (enumPaymentService != EnumPaymentService.yooMoneyWebView) {
            (binding?.purchaseRecyclerView?.layoutManager as? GridLayoutManager)?.apply {
                this.orientation =
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) GridLayoutManager.HORIZONTAL else GridLayoutManager.VERTICAL

                val isHorizontal = (this.orientation == GridLayoutManager.HORIZONTAL)

                binding?.purchaseRecyclerView?.run {
                    (0 until itemDecorationCount).forEach { _ ->
                        removeItemDecorationAt(0)
                    }
                    addItemDecoration(buildPurchaseDecoration(isHorizontal))
                }
            }
        } else {
            // yooMoney portrait: the buy and transfer buttons are stacked, each with weight 1 out
            // of a weightSum of 2, with 5 dp between them, and the checkbox loses its start
            // margin.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                binding?.buyContainer?.orientation = LinearLayout.VERTICAL
                val paramsBuy = (binding!!.buttonBuy.layoutParams as LinearLayout.LayoutParams)
                paramsBuy.weight = 1F
                paramsBuy.marginEnd = 0
                paramsBuy.bottomMargin = Utils.dpToPx(requireContext(), 5)
                binding!!.buttonBuy.layoutParams = paramsBuy
                val paramsTransfer =
                    (binding!!.buttonTransfer.layoutParams as LinearLayout.LayoutParams)
                paramsTransfer.weight = 1F
                paramsTransfer.marginStart = 0
                paramsTransfer.topMargin = Utils.dpToPx(requireContext(), 5)
                binding!!.buttonTransfer.layoutParams = paramsTransfer
                binding!!.buyContainer.weightSum = 2F
                val paramsTraffic =
                    (binding!!.trafficCheckBox.layoutParams as LinearLayout.LayoutParams)
                paramsTraffic.marginStart = 0
                binding!!.trafficCheckBox.layoutParams = paramsTraffic
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                binding?.buyContainer?.orientation = LinearLayout.HORIZONTAL
                val paramsBuy = (binding!!.buttonBuy.layoutParams as LinearLayout.LayoutParams)
                paramsBuy.weight = 1F
                paramsBuy.marginEnd = Utils.dpToPx(requireContext(), 8)
                paramsBuy.bottomMargin = 0
                binding!!.buttonBuy.layoutParams = paramsBuy
                val paramsTransfer =
                    (binding!!.buttonTransfer.layoutParams as LinearLayout.LayoutParams)
                paramsTransfer.weight = 2F
                paramsTransfer.marginStart = Utils.dpToPx(requireContext(), 8)
                paramsTransfer.topMargin = 0
                binding!!.buttonTransfer.layoutParams = paramsTransfer
                binding!!.buyContainer.weightSum = 3F
                val paramsTraffic =
                    (binding!!.trafficCheckBox.layoutParams as LinearLayout.LayoutParams)
                paramsTraffic.marginStart = Utils.dpToPx(requireContext(), 16)
                binding!!.trafficCheckBox.layoutParams = paramsTraffic
            }
        }
    }
}

/*
 * Collects and checks an email address, then starts a subscription purchase for the pack that the
 * view model publishes. onCreateView reads the arguments, obtains and initialises the view model,
 * inflates the binding, applies the theme and wires the listeners. It then observes packs, and
 * each pack installs the click handler on the next button. That handler either opens
 * GeneratingSubscriptionQrFragment on TV or calls buyPurchaseYooMoney with the fixed service
 * value. isDayTheme and isBlock are shared between the theme and error helpers, so a configuration
 * change can redraw the current error state in the new theme.
 */
package alnera.ru.ctv.Billing.ui

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import alnera.ru.ctv.Fragments.BaseFragment
import alnera.ru.ctv.Others.Utils
import alnera.ru.ctv.R
import alnera.ru.ctv.Statitics.AdsPurchaiseReporter
import alnera.ru.ctv.ViewModels.SubscriptionBuyViewModel
import alnera.ru.ctv.databinding.FragmentBuySubscriptionBinding
import alnera.ru.mathlibrary.TLoader
import alnera.ru.domain.ManualDI
import alnera.ru.domain.utils.LogD
import tv.alnera.androidbillingmodule.service.EnumPaymentService

class BuySubscriptionFragment : BaseFragment() {

    /**
     * Set once in onCreateView and read only through safe calls, so listeners that run without a
     * view do nothing.
     */
    private var binding: FragmentBuySubscriptionBinding? = null
    private var viewModel: SubscriptionBuyViewModel? = null

    /**
     * Passed to setMobilePriority only after a purchase succeeds.
     */
    private var mobilePriority = false
    private var allowRotation = false
    /**
     * Defaults to Menu unless the arguments carry a value, and is forwarded to the purchase call.
     */
    private var whereUserDid: AdsPurchaiseReporter.WhereUserDid = AdsPurchaiseReporter.WhereUserDid.Menu

    /**
     * The same value is used for the purchase and for viewModel.destroy in onDestroy, so both
     * refer to one payment service.
     */
    private val service = EnumPaymentService.yooMoneyWebView

    /**
     * Refreshed by setTheme and read by the error helpers and by setValidIcon to choose light or
     * dark resources.
     */
    private var isDayTheme = true

    /**
     * True while the email error is shown. setTheme checks it on later runs so that a theme change
     * keeps the error background.
     */
    private var isBlock = false

    // Time of the last accepted click on the "next" button
    private var startClickTime = System.currentTimeMillis()

    companion object {
        @JvmStatic
        fun newInstance(
            mobilePriority: Boolean,
            whereUserDid: AdsPurchaiseReporter.WhereUserDid,
            allowRotation: Boolean = false,
        ) : BuySubscriptionFragment {
            // The bundle keys must match the keys that onCreateView passes to getFromBundle; a
            // renamed key silently falls back to the field default.
            return BuySubscriptionFragment().apply {
                arguments = bundleOf(
                    "mobile_priority" to mobilePriority,
                    "where_user_did" to whereUserDid,
                    "allow_rotation" to allowRotation
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        LogD.d("subscription", "FragmentBuySubscription open")
        // The safe cast with an elvis fallback keeps the current field value when an entry is
        // missing or has another type, for example false for mobilePriority.
        mobilePriority = getFromBundle(savedInstanceState, "mobile_priority") as? Boolean ?: mobilePriority
        whereUserDid = getFromBundle(savedInstanceState, "where_user_did") as? AdsPurchaiseReporter.WhereUserDid ?: whereUserDid

        allowRotation = getFromBundle(savedInstanceState, "allow_rotation") as? Boolean ?: allowRotation
        // Orientation is only changed when rotation is allowed; otherwise the activity's setting
        // is left alone.
        if (allowRotation)
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER

        // A new view model is obtained on every view creation, and init runs before packs is
        // observed below.
        viewModel = ManualDI.provideSubscriptionBuyViewModel(requireContext())
        viewModel?.init()

        binding = FragmentBuySubscriptionBinding.inflate(inflater, container, false)

        // On the first pass the email background is reset to default whatever isBlock holds.
        setTheme(isFirstSetTheme = true)

        binding?.buttonBack?.let {
            it.setOnClickListener {
                requireActivity().supportFragmentManager.popBackStack()
                hideKeyboard()
            }
        }

        // A stored email pre-fills the field. Without one the next button starts disabled. The
        // text watcher is added afterwards, so pre-filling does not run afterTextChanged.
        viewModel?.subscriptionEmail?.let {
            binding?.editTextInputEmail?.setText(it)
        } ?: kotlin.run {
            binding?.imageViewNext?.isEnabled = false
        }

        binding?.editTextInputEmail?.apply {
            requestFocusAndShowKeyboard(this, requireActivity())
        }

        binding?.editTextInputEmail?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Any non-empty text clears the error and enables next. The email is only validated on
            // click, so "a" enables the button and fails when pressed.
            override fun afterTextChanged(s: Editable?) {
                if (s?.isNotEmpty() == true) {
                    removeErrorText(isDayTheme)
                } else {
                    binding?.imageViewNext?.isEnabled = false
                }
            }
        })

        // Every editor action, whatever its id, closes the keyboard, moves focus to next and is
        // consumed by returning true.
        binding?.editTextInputEmail?.setOnEditorActionListener { v, actionId, event ->
            hideKeyboard()
            binding?.imageViewNext?.requestFocus()
            return@setOnEditorActionListener true
        }

        // A null pack only changes the title and returns, so no new click handler is installed.
        // Each non-null emission replaces the handler so that it uses the latest pack.
        viewModel?.packs?.observe(viewLifecycleOwner) { data ->
            if (data == null) {
                binding?.textViewTitle?.setText(R.string.service_unavailable)
                return@observe
            }
            LogD.d("subscription", "FragmentBuySubscription observer pack == ${data.packId}")

            // Name and duration are localised by isRussianLanguage, and the price is inserted
            // between them in the string resource.
            binding?.textViewTitle?.text = String.format(
                getString(R.string.premium_subscription_item),
                data.getName(viewModel!!.isRussianLanguage()),
                data.price,
                data.getDuration(viewModel!!.isRussianLanguage())
            )

            binding?.imageViewNext?.setOnClickListener {
                // Ignore repeated clicks within 500 ms
                if (System.currentTimeMillis() - startClickTime >= 500) {
                    startClickTime = System.currentTimeMillis()

                    val subscriptionEmail = binding?.editTextInputEmail?.text.toString().trim()

                    // An invalid address shows the error, sets isBlock and disables next, so no
                    // loader or purchase starts.
                    if (!Utils.isCorrectMail(subscriptionEmail)) {
                        setErrorText(isDayTheme)
                        return@setOnClickListener
                    }

                    hideKeyboard()

                    binding?.progressBarLoader?.visibility = View.VISIBLE

                    removeErrorText(isDayTheme)

                    // The email is stored before either branch runs, so the view model holds it on
                    // TV and on other devices alike.
                    viewModel?.subscriptionEmail = subscriptionEmail

                    // On TV the QR fragment replaces the container and is added to the back stack.
                    // Nothing on this path hides the loader again.
                    if (Utils.isRunOnTV(requireContext())) {
                        activity?.supportFragmentManager?.beginTransaction()
                            ?.replace(R.id.fragment_container, GeneratingSubscriptionQrFragment())
                            ?.addToBackStack(null)
                            ?.commitAllowingStateLoss()
                    } else {
                        // On success the next button gets an empty listener so that the purchase
                        // cannot start again. The loader is hidden whatever the result, and
                        // subscriptionResumedBlock waits until the fragment is resumed.
                        viewModel?.buyPurchaseYooMoney(service, data.identifier, data.getName(viewModel!!.isRussianLanguage()), subscriptionEmail, whereUserDid) { isSuccess ->
                            LogD.d("subscription", "FragmentBuySubscription isSuccess == $isSuccess")
                            if (isSuccess) {
                                binding?.imageViewNext?.setOnClickListener { }
                                viewModel?.hasSubscription = true
                                // setMobilePriorityBeforeSub is called before setMobilePriority,
                                // and this order is kept.
                                viewModel?.setMobilePriorityBeforeSub()
                                viewModel?.setMobilePriority(mobilePriority)
                            }
                            binding?.progressBarLoader?.visibility = View.GONE
                            lifecycleScope.launchWhenResumed {
                                subscriptionResumedBlock(this@BuySubscriptionFragment)
                            }
                        }
                    }
                }
            }
        }


        // Runs after setTheme has set the selector icon, so on TV the focus-based icon replaces
        // it.
        setupNextButton()

        return binding?.root
    }

    /**
     * Picks one of four icons from theme and focus, for example a dark theme with focus gives
     * ic_arrow_next_focus_dark.
     */
    private fun setValidIcon(fragment: BuySubscriptionFragment, isFocused: Boolean) {
        fragment.binding?.imageViewNext?.setImageResource(
            when (fragment.isDayTheme) {
                true  -> {if (isFocused) R.drawable.ic_arrow_next_focus else R.drawable.ic_arrow_next_unfocus}
                false -> {if (isFocused) R.drawable.ic_arrow_next_focus_dark else R.drawable.ic_arrow_next_unfocus_dark}
            }
        )
    }

    /**
     * Only TV devices get explicit focus icons. The initial icon follows the current focus, and
     * each later focus change swaps it.
     */
    private fun setupNextButton() {
        if (Utils.isRunOnTV(requireContext())) {
            binding?.let {
                val fragment = this@BuySubscriptionFragment
                setValidIcon(fragment, it.imageViewNext.isFocused)
                it.imageViewNext.setOnFocusChangeListener { view, b -> setValidIcon(fragment, b) }
            }
        }
    }

    /**
     * Pairs with removeErrorText: the two toggle isBlock, the next button's enabled state, the
     * error label and the email background together.
     */
    private fun setErrorText(isDayTheme: Boolean) {
        isBlock = true

        binding?.imageViewNext?.isEnabled = false

        binding?.textViewError?.visibility = View.VISIBLE

        binding?.editTextInputEmail?.background = ContextCompat.getDrawable(
            requireContext(),
            if (isDayTheme) R.drawable.edit_text_error_background else R.drawable.edit_text_error_background_dark
        )
    }

    /**
     * Unlike setErrorText this enables next, so clearing the error on any typed text makes the
     * button usable again.
     */
    private fun removeErrorText(isDayTheme: Boolean) {
        isBlock = false

        binding?.imageViewNext?.isEnabled = true

        binding?.textViewError?.visibility = View.GONE

        binding?.editTextInputEmail?.background = ContextCompat.getDrawable(
            requireContext(),
            if (isDayTheme) R.drawable.edit_text_default_background else R.drawable.edit_text_default_background_dark
        )

    }

    /**
     * The service is released when the fragment is destroyed, not when its view is, so it outlives
     * view recreation.
     */
    override fun onDestroy() {
        viewModel?.destroy(service)
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Called without isFirstSetTheme, so an error shown before the change is redrawn through
        // setErrorText in the new theme.
        setTheme()
    }

    private fun setTheme(isFirstSetTheme: Boolean = false) {
        // Every colour and drawable below depends on this value, so it is read before any of them
        // are set.
        isDayTheme = TLoader.getTheme(context)
        binding?.root?.setBackgroundResource(if (isDayTheme) R.color.colorLightGray000 else R.color.colorDarkGray000)

        binding?.toolbar?.setBackgroundResource(if (isDayTheme) R.color.colorLightGray000 else R.color.colorDarkGray000)

        binding?.textViewTitle?.setTextColor(ContextCompat.getColor(requireContext(), if (isDayTheme) R.color.colorLightGray600 else R.color.colorDarkGray500))

        binding?.buttonBack?.setImageResource(if (isDayTheme) R.drawable.selector_ic_back else R.drawable.selector_ic_back_dark)
        binding?.buttonBack?.setBackgroundResource(if (isDayTheme) R.color.colorLightGray000 else R.color.colorDarkGray000)

        binding?.textViewDescription?.setTextColor(ContextCompat.getColor(requireContext(), if (isDayTheme) R.color.colorLightGray400 else R.color.colorDarkGray400))

        binding?.textViewError?.setTextColor(ContextCompat.getColor(requireContext(), if (isDayTheme) R.color.colorIncorrect else R.color.colorIncorrectDark))

        if (isFirstSetTheme) {
            binding?.editTextInputEmail?.background = ContextCompat.getDrawable(requireContext(), if (isDayTheme) R.drawable.edit_text_default_background else R.drawable.edit_text_default_background_dark)
        } else {
            if (isBlock) {
                setErrorText(isDayTheme)
            } else {
                binding?.editTextInputEmail?.background = ContextCompat.getDrawable(requireContext(), if (isDayTheme) R.drawable.edit_text_default_background else R.drawable.edit_text_default_background_dark)
            }
        }

        binding?.editTextInputEmail?.setHintTextColor(ContextCompat.getColor(requireContext(), if (isDayTheme) R.color.colorLightGray400 else R.color.colorDarkGray400))
        binding?.editTextInputEmail?.setTextColor(ContextCompat.getColor(requireContext(), if (isDayTheme) R.color.colorLightGray500 else R.color.colorDarkGray500))

        // This overwrites any focus icon from setValidIcon; on TV the next focus change sets one
        // again.
        binding?.imageViewNext?.setImageDrawable(ContextCompat.getDrawable(requireContext(), if (isDayTheme) R.drawable.ic_selector_arrow_next else R.drawable.ic_selector_arrow_next_dark))
    }

    /**
     * Does nothing when no view in the activity has focus, because the window token comes from the
     * focused view.
     */
    private fun hideKeyboard() {
        val view: View? = requireActivity().currentFocus
        if (view != null) {
            val inputManager: InputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}

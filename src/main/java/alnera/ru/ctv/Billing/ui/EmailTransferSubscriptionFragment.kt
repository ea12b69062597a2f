/*
 * Collects an email address for a subscription transfer and asks the view model for the devices
 * linked to it. newInstance stores the launch options in arguments, and onCreateView reads them
 * back, builds the view model and UI, and arms the next button once the packs LiveData emits. A
 * valid address goes to getSubscriptionTransferDeviceList, whose result is handed to
 * EmailTransferSubscriptionResume once the fragment is resumed. The isBlock flag and the error
 * view are the shared error state: setErrorText sets it, removeErrorText clears it, unBlockTimer
 * clears it after a countdown, and setTheme keeps it when colors are reapplied.
 */
package alnera.ru.ctv.Billing.ui

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import alnera.ru.ctv.Statitics.AdsPurchaiseReporter.WhereUserDid
import alnera.ru.ctv.ViewModels.SubscriptionEmailTransferViewModel
import alnera.ru.ctv.databinding.FragmentEmailTransferSubscriptionBinding
import alnera.ru.mathlibrary.TLoader
import alnera.ru.domain.ManualDI
import alnera.ru.domain.utils.LogD
import tv.alnera.androidbillingmodule.service.EnumPaymentService

/**
 * Holds the email-entry screen; its state lives in the fields below and is rebuilt in
 * onCreateView.
 */
class EmailTransferSubscriptionFragment : BaseFragment() {

    private var mobilePriority: Boolean = false
    private var whereUserDid: WhereUserDid = WhereUserDid.Menu
    private var allowRotation = false
    /**
     * The same payment service is passed to the device-list request and to viewModel.destroy.
     */
    private val service = EnumPaymentService.yooMoneyWebView

    private var binding: FragmentEmailTransferSubscriptionBinding? = null
    private var viewModel: SubscriptionEmailTransferViewModel? = null
    private var isDayTheme = true
    /**
     * True while an error is shown, so setTheme keeps the error background instead of resetting
     * it.
     */
    private var isBlock = false
    /**
     * Set when the fragment is built, so a tap within 500 ms of construction is also ignored.
     */
    private var startClickTime = System.currentTimeMillis()
    /**
     * Main-looper handler that drives the unBlockTimer countdown; onDestroy clears it.
     */
    private var unBlockHandler = Handler(Looper.getMainLooper())

    companion object {
        @JvmStatic
        fun newInstance(
            mobilePriority: Boolean,
            whereUserDid: WhereUserDid,
            allowRotation: Boolean = false,
        ) = EmailTransferSubscriptionFragment().apply {
            // These keys must match the ones read back in onCreateView.
            arguments = bundleOf("mobile_priority" to mobilePriority,
                "where_user_did" to whereUserDid,
                "allow_rotation" to allowRotation
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // A null result keeps the field's current value, so missing keys fall back to the defaults
        // above.
        mobilePriority = getFromBundle(savedInstanceState, "mobile_priority") as Boolean? ?: mobilePriority

        whereUserDid = getFromBundle(savedInstanceState, "where_user_did") as WhereUserDid? ?: whereUserDid

        allowRotation = getFromBundle(savedInstanceState, "allow_rotation") as Boolean? ?: allowRotation

        // The orientation is only changed when rotation is allowed; otherwise the activity's
        // setting is left as is.
        if (allowRotation) {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        }
        LogD.d("subscription", "FragmentEmailTransferSubscription open")

        viewModel = ManualDI.provideSubscriptionEmailTransferViewModel(requireContext())
        viewModel?.init()

        binding = FragmentEmailTransferSubscriptionBinding.inflate(inflater, container, false)
        // Passing true forces the default input background even if isBlock is already set.
        setTheme(true)
        binding?.let {
            it.buttonBack.setOnClickListener {
                // Pops the back stack first, then hides the keyboard of whatever view still has
                // focus.
                requireActivity().supportFragmentManager.popBackStack()
                hideKeyboard()
            }
        }

        val preferencesEmail = viewModel?.getSubscriptionEmail()
        // With no saved email the next button starts disabled and is re-enabled by typing. The
        // watcher is added afterwards, so filling the saved email does not trigger it.
        if (preferencesEmail != null && binding?.editTextInputEmail != null) {
            binding?.editTextInputEmail?.setText(preferencesEmail)
        } else {
            binding?.imageViewNext?.isEnabled = false
        }
        binding?.editTextInputEmail?.requestFocusAndShowKeyboard(requireActivity())

        binding?.editTextInputEmail?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Empty text only disables the button. Any other text calls removeErrorText, which
                // re-enables it and clears a shown or blocked error.
                if (s.isNullOrEmpty()) {
                    binding?.imageViewNext?.isEnabled = false
                } else {
                    removeErrorText(isDayTheme)
                }
            }
        })
        binding?.editTextInputEmail?.setOnEditorActionListener { _, _, _ ->
            hideKeyboard()
            binding?.imageViewNext?.requestFocus()
            // Returning true consumes the editor action after moving focus to the next button.
            return@setOnEditorActionListener true
        }
        viewModel?.packs?.observe(viewLifecycleOwner) { packs ->
            val pack = packs.firstOrNull()
            LogD.d("subscription", "FragmentEmailTransferSubscription observer pack == ${pack?.packId}")
            binding?.imageViewNext?.setOnClickListener {
                // защита от повторного нажатия
                if (System.currentTimeMillis() - startClickTime >= 500) {
                    startClickTime = System.currentTimeMillis()
                    val emailTransferCode = binding?.editTextInputEmail?.text.toString().trim()
                    if (!Utils.isCorrectMail(emailTransferCode)) {
                        setErrorText(isDayTheme, getString(R.string.incorrect_email))
                    } else {
                        hideKeyboard()
                        removeErrorText(isDayTheme)
                        // The buy button is hidden as soon as a valid email is sent.
                        binding?.buttonBuy?.visibility = View.GONE
                        // The result is wrapped in launchWhenResumed, so the resume handler runs
                        // only while the fragment is at least resumed.
                        viewModel?.getSubscriptionTransferDeviceList(service, packs.map { it.packId }, emailTransferCode) { data ->
                            lifecycleScope.launchWhenResumed(
                                EmailTransferSubscriptionResume(data, this@EmailTransferSubscriptionFragment, emailTransferCode, pack)
                            )
                        }
                    }
                }
            }
        }
        setupNextButton()
        return binding?.root
    }

    /**
     * Picks one of four arrow icons from the theme and the focus state.
     */
    private fun setValidIcon(hasFocus: Boolean) {
        binding?.imageViewNext?.setImageResource(
            if (isDayTheme) {
                if (hasFocus) R.drawable.ic_arrow_next_focus else R.drawable.ic_arrow_next_unfocus
            } else {
                if (hasFocus) R.drawable.ic_arrow_next_focus_dark else R.drawable.ic_arrow_next_unfocus_dark
            }
        )
    }

    private fun setupNextButton() {
        // The focus-driven icon is only wired on TV devices; elsewhere the selector set in
        // setTheme stays.
        if (Utils.isRunOnTV(requireContext())) {
            binding?.imageViewNext?.run {
                setValidIcon(isFocused)
                setOnFocusChangeListener { _, hasFocus -> setValidIcon(hasFocus) }
            }
        }
    }

    /**
     * A null errorText keeps the message already shown; setTheme relies on this to restyle an
     * active error.
     */
    fun setErrorText(dayTheme: Boolean, errorText: String? = null) {
        isBlock = true
        binding?.imageViewNext?.isEnabled = false
        binding?.textViewError?.visibility = View.VISIBLE
        if (errorText != null) {
            binding?.textViewError?.text = errorText
        }
        binding?.editTextInputEmail?.background = ContextCompat.getDrawable(
            requireContext(),
            if (dayTheme) R.drawable.edit_text_error_background else R.drawable.edit_text_error_background_dark
        )
    }

    fun removeErrorText(dayTheme: Boolean) {
        isBlock = false
        binding?.imageViewNext?.isEnabled = true
        binding?.textViewError?.visibility = View.GONE
        binding?.textViewError?.text = ""
        binding?.editTextInputEmail?.background = ContextCompat.getDrawable(
            requireContext(),
            if (dayTheme) R.drawable.edit_text_default_background else R.drawable.edit_text_default_background_dark
        )
    }

    /**
     * Counts down one step per second. Example: limit 3 shows 3, then 2, then 1, and one second
     * after showing 1 the call with 0 clears the block and error.
     */
    fun unBlockTimer(limit: Long) {
        if (limit > 0) {
            binding?.textViewError?.let {
                // Each step rewrites the message with the remaining count formatted into the
                // string resource.
                it.text = String.format(requireContext().getString(R.string.subscription_request_limit_reached), limit)
            }
            unBlockHandler.postDelayed({
                unBlockTimer(limit - 1)
            }, 1000)
        } else {
            isBlock = false
            removeErrorText(isDayTheme)
        }
    }

    override fun onDestroy() {
        viewModel?.destroy(service)
        // Pending countdown steps are dropped so none run after destruction.
        unBlockHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies all colors, rereading isDayTheme so a theme change takes effect without
        // recreating the view.
        setTheme()
    }

    private fun setTheme(isFirstSetTheme: Boolean = false) {
        // Every color and drawable choice below follows this value, and the error and icon helpers
        // read it later.
        isDayTheme = TLoader.getTheme(context)
        binding?.root?.setBackgroundResource(if (isDayTheme) R.color.colorLightGray000 else R.color.colorDarkGray000)
        binding?.toolbar?.setBackgroundResource(if (isDayTheme) R.color.colorLightGray000 else R.color.colorDarkGray000)
        binding?.buttonBuy?.setBackgroundResource(if (isDayTheme) R.drawable.bg_dialog_accent_gradient_button else R.drawable.bg_dialog_accent_gradient_button_dark)
        binding?.buttonBuy?.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
        binding?.textViewTitle?.setTextColor(ContextCompat.getColor(requireContext(), if (isDayTheme) R.color.colorLightGray600 else R.color.colorDarkGray500))
        binding?.buttonBack?.setImageResource(if (isDayTheme) R.drawable.selector_ic_back else R.drawable.selector_ic_back_dark)
        binding?.buttonBack?.setBackgroundResource(if (isDayTheme) R.color.colorLightGray000 else R.color.colorDarkGray000)
        binding?.textViewError?.setTextColor(ContextCompat.getColor(requireContext(), if (isDayTheme) R.color.colorIncorrect else R.color.colorIncorrectDark))
        // When blocked after the first call, setErrorText reapplies the error background for the
        // new theme and keeps the current message. It also disables the next button again.
        if (isFirstSetTheme || !isBlock) {
            binding?.editTextInputEmail?.background = ContextCompat.getDrawable(requireContext(), if (isDayTheme) R.drawable.edit_text_default_background else R.drawable.edit_text_default_background_dark)
        } else {
            setErrorText(isDayTheme)
        }

        binding?.editTextInputEmail?.setHintTextColor(ContextCompat.getColor(requireContext(), if (isDayTheme) R.color.colorLightGray400 else R.color.colorDarkGray400))
        binding?.editTextInputEmail?.setTextColor(ContextCompat.getColor(requireContext(), if (isDayTheme) R.color.colorLightGray500 else R.color.colorDarkGray500))
        // Resets the next icon to the theme selector; on TV, setupNextButton runs after the first
        // call and swaps in the focus icons.
        binding?.imageViewNext?.setImageDrawable(ContextCompat.getDrawable(requireContext(), if (isDayTheme) R.drawable.ic_selector_arrow_next else R.drawable.ic_selector_arrow_next_dark))
    }

    /**
     * Does nothing when no view in the activity has focus.
     */
    private fun hideKeyboard() {
        //Проверяем, есть ли фокус
        requireActivity().currentFocus?.let { currentFocusedView ->
            //Пытаемся скрыть клавиатуру
            val inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocusedView.windowToken, 0)
        }
    }
}

/*
 * Shows a screen of app and device details: version name and code, an analytics uid, a decoded
 * device name and the subscription email. Each row is hidden when its value is empty. Assigning
 * _binding in onCreateView makes BaseFragment's setter apply the theme at once, so updateTheme
 * runs before the rows are filled. Colours depend on the base class's theme flag: black text with
 * the default resources when it is true, and white text with the dark resources when it is false.
 */
package alnera.ru.ctv.ui.fragments

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import dagger.hilt.android.AndroidEntryPoint
import alnera.ru.ctv.Others.UserAgent
import alnera.ru.ctv.R
import alnera.ru.ctv.databinding.FragmentAboutDeviceBinding
import alnera.ru.ctv.ui.fragments.viewmodels.SettingsViewModel
import tv.alnera.vitrinaevents.TechAnalytics

@AndroidEntryPoint
class AboutDeviceFragment : BaseFragment<FragmentAboutDeviceBinding>() {
    private val viewModel: SettingsViewModel by viewModels()

    override fun isAdaptiveTheme(): Boolean {
        // tvMode is set in BaseFragment.onAttach, so this passes the TV flag of the attached
        // context; the view model decides whether the theme follows the system night mode.
        return viewModel.isAdaptiveTheme(tvMode)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The _binding setter forces updateTheme, and binding must be set before updateDeviceData
        // touches the rows below.
        _binding = FragmentAboutDeviceBinding.inflate(layoutInflater, container, false)

        binding.buttonBack.setOnClickListener {
            parentFragmentManager.popBackStack()
        }
        updateDeviceData()

        return binding.root
    }

    fun updateDeviceData() {
        binding.versionAppTextView.text =
            getString(R.string.version_app, UserAgent.getVersionName(), UserAgent.getVersionCode())

        val uid = TechAnalytics.getUid()
        if (uid.isNotEmpty()) {
            binding.uidTextView.visibility = View.VISIBLE
            binding.uidTextView.text = getString(R.string.uid, uid)
        } else {
            binding.uidTextView.visibility = View.GONE
        }

        // Without an attached context the name is empty and the row is hidden; the name is
        // percent-decoded, for example "Model%20X" becomes "Model X".
        val device = context?.let { Uri.decode(UserAgent.getDeviceName(it)) }.orEmpty()

        if (device.isNotEmpty()) {
            binding.deviceModelTextView.visibility = View.VISIBLE
            binding.deviceModelTextView.text =
                getString(R.string.device_model, device)
        } else {
            binding.deviceModelTextView.visibility = View.GONE
        }

        val email = viewModel.getSubscriptionEmail()
        // Both null and empty emails hide the row.
        if (!email.isNullOrEmpty()) {
            binding.paymentEmailTextView.visibility = View.VISIBLE
            binding.paymentEmailTextView.text = getString(R.string.payment_email, email)
        } else {
            binding.paymentEmailTextView.visibility = View.GONE
        }
    }

    override fun updateTheme(isWhite: Boolean) {
        super.updateTheme(isWhite)
        with(binding) {
            // theme is true for the white theme, so dark text goes on a white theme and white text
            // otherwise.
            val color = if (theme) {
                Color.BLACK
            } else {
                Color.WHITE
            }
            // Resource colours and drawables need a context; without one, only the text colours
            // below change.
            context?.let { ctx ->
                toolbar.setBackgroundColor(
                    ContextCompat.getColor(
                        ctx,
                        if (theme) R.color.colorToolbarDefault else R.color.colorToolbarDark
                    )
                )

                textViewTitle.setTextColor(
                    ContextCompat.getColor(
                        ctx,
                        if (theme) R.color.colorLightGray600 else R.color.colorDarkGray500
                    )
                )

                buttonBack.background = ContextCompat.getDrawable(
                    ctx,
                    if (theme) R.drawable.selector_ic_back else R.drawable.selector_ic_back_dark
                )

                mainRoot.setBackgroundColor(
                    ContextCompat.getColor(
                        ctx,
                        if (theme) R.color.colorBackgroundDefault else R.color.colorBackgroundDark
                    )
                )
            }

            versionAppTextView.setTextColor(color)
            uidTextView.setTextColor(color)
            deviceModelTextView.setTextColor(color)
            paymentEmailTextView.setTextColor(color)
            nextPaymentDateTextView.setTextColor(color)
        }
    }
}

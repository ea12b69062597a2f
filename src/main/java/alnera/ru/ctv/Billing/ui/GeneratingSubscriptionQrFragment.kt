/*
 * Runs a pay-elsewhere purchase with a single TextView as its whole UI. The view first shows
 * loading, then the payment link, or an unavailable or failed message. Each pack the view model
 * emits starts the purchase through the shared service. Success marks the subscription and pops
 * back, and onDestroy releases the same service.
 */
package alnera.ru.ctv.Billing.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import alnera.ru.ctv.Fragments.BaseFragment
import alnera.ru.ctv.R
import alnera.ru.ctv.Statitics.AdsPurchaiseReporter
import alnera.ru.ctv.ViewModels.SubscriptionBuyViewModel
import alnera.ru.domain.ManualDI
import tv.alnera.androidbillingmodule.service.EnumPaymentService

/**
 * A TV's purchase: the payment page of the pack offered, for paying on another device, then the
 * outcome; a paid subscription leads back to the subscription screen.
 */
class GeneratingSubscriptionQrFragment : BaseFragment() {
    /**
     * This one value goes both to buySubscriptionYooMoneyForQr and to destroy, so the service that
     * was started is the one released.
     */
    private val service = EnumPaymentService.yooMoneyWebView
    /**
     * Kept for onDestroy. It is overwritten on every onCreateView and stays null when no view was
     * ever made.
     */
    private var viewModel: SubscriptionBuyViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val text = TextView(requireContext()).apply {
            gravity = Gravity.CENTER
            setText(R.string.subscription_qr_loading)
        }
        val viewModel = ManualDI.provideSubscriptionBuyViewModel(requireContext()).also { viewModel = it }
        viewModel.init()
        // The observer is tied to the view's lifecycle. Every non-null pack it receives starts a
        // new purchase call, while a null pack only shows the unavailable text.
        viewModel.packs.observe(viewLifecycleOwner) { pack ->
            if (pack == null) {
                text.setText(R.string.service_unavailable)
                return@observe
            }
            // A null subscriptionEmail is sent as an empty string. The last callback receives the
            // payment address, which the link string formats into the text.
            viewModel.buySubscriptionYooMoneyForQr(
                service, pack.identifier, pack.name, viewModel.subscriptionEmail.orEmpty(), AdsPurchaiseReporter.WhereUserDid.Menu,
                { isSuccess ->
                    if (isSuccess) {
                        // The view model's flag is set before leaving, while the fragment is still
                        // attached.
                        viewModel.hasSubscription = true
                        parentFragmentManager.popBackStack()
                    } else {
                        // A failure leaves this text on screen and starts no new try.
                        text.setText(R.string.subscription_qr_failed)
                    }
                },
                { url -> text.text = getString(R.string.subscription_qr_link, url) },
            )
        }
        return text
    }

    /**
     * Runs once for the fragment, not for each view, so only the last stored view model is
     * released.
     */
    override fun onDestroy() {
        viewModel?.destroy(service)
        super.onDestroy()
    }
}

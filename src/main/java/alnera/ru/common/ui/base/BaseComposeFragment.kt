/*
 * Base for fragments whose whole screen is Compose. onCreateView runs the subclass's onSetupView
 * hook, inflates the compose layout and wraps the subclass's Content in AlneRaTheme with the two
 * injected color schemes. Subclasses can also take over the back button and pop the activity's
 * fragment back stack.
 */
package alnera.ru.common.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import javax.inject.Inject
import javax.inject.Named
import alnera.ru.common.databinding.FragmentComposeLayoutBinding
import alnera.ru.common.utils.Logger

abstract class BaseComposeFragment: Fragment() {

    /**
     * Both schemes are lateinit, so they must be injected before the content first composes;
     * reading either one earlier throws UninitializedPropertyAccessException.
     */
    @Inject @Named("LightColorScheme") lateinit var lightColorScheme: AlneRaColorScheme
    @Inject @Named("DarkColorScheme") lateinit var darkColorScheme: AlneRaColorScheme

    open fun onBackPress(callback: (OnBackPressedCallback) -> Unit) {
        // The callback is tied to this fragment's lifecycle and is enabled at once, so it replaces
        // default back handling until the fragment is destroyed. The handler receives the callback
        // itself so it can disable or remove it.
        requireActivity().onBackPressedDispatcher.addCallback(this, true) {
            callback.invoke(this)
        }
    }

    @Composable
    abstract fun Content()

    open fun onSetupView() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This runs before any view or binding exists.
        onSetupView()

        val binding = FragmentComposeLayoutBinding.inflate(inflater, container, false)
        binding.root.apply {
            // The composition is disposed with the fragment's view, not the fragment, so a
            // fragment kept on the back stack composes again when its view is recreated.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnLifecycleDestroyed(viewLifecycleOwner)
            )
            setContent {
                com.alnera.stb.presentation.component.theme.AlneRaTheme(
                    lightColorScheme = lightColorScheme, darkColorScheme = darkColorScheme
                ) {
                    Content()
                }
            }
        }
        // Consume all touches so they don't reach views below this fragment
        binding.root.setOnTouchListener { _, _ -> true }
        Logger.d("lhd_hbb", "Navigation fragment created: $this")
        return binding.root
    }

    fun popBackStack() {
        // This pops the activity's manager, not the fragment's parent manager, and does nothing
        // once the fragment is detached.
        activity?.supportFragmentManager?.popBackStack()
    }
}

/*
 * Base for view-binding fragments that tracks a white/dark theme flag, TV mode and screen
 * orientation. Subclasses assign _binding in onCreateView, and its setter then forces updateTheme
 * once. onResume and onConfigurationChanged recheck the theme and call updateTheme only when the
 * flag flips. onAttach sets tvMode and the starting orientation from the context. onDestroyView
 * clears the binding, after which reading binding throws.
 */
package alnera.ru.ctv.ui.fragments

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import alnera.ru.ctv.Others.Utils

abstract class BaseFragment<V : ViewBinding> : Fragment() {

    var _binding: V? = null
        set(value) {
            field = value
            if (value != null) validateTheme(isAdaptive = isAdaptiveTheme(), force = true)
        }

    /**
     * This is valid only between the _binding assignment and onDestroyView; outside that window it
     * throws NullPointerException.
     */
    val binding: V get() = _binding!!

    private var isWhiteTheme: Boolean = false
    private var toast: Toast? = null

    abstract fun isAdaptiveTheme(): Boolean

    val theme: Boolean
        get() = isWhiteTheme

    var tvMode: Boolean = false

    private fun validateTheme(isAdaptive: Boolean, force: Boolean = false) {
        val old = isWhiteTheme
        // The theme is white only when the subclass asks for an adaptive theme and the system is
        // not in night mode, so a uiMode with UI_MODE_NIGHT_YES gives dark. When requireContext
        // throws because there is no context, the check falls back to white.
        isWhiteTheme =
            isAdaptive && try {
                requireContext().resources.configuration.uiMode and
                        Configuration.UI_MODE_NIGHT_MASK != Configuration.UI_MODE_NIGHT_YES
            } catch (ignored: Exception) {
                true
            }
        // force lets the binding setter repaint a fresh view even when the flag is unchanged.
        if (old != isWhiteTheme || force) updateTheme(isWhiteTheme)
    }

    fun forceValidateTheme() {
        validateTheme(isAdaptive = isAdaptiveTheme())
    }

    open fun updateTheme(isWhite: Boolean) {}

    open fun onOrientationChanged(orientation: Int) {}

    private var currentOrientation = Configuration.ORIENTATION_LANDSCAPE

    @Suppress("UNCHECKED_CAST")
    fun <T> getFromBundle(
        savedInstanceState: Bundle?,
        tag: String
    ): T? {
        // Saved state takes priority over arguments. The cast is unchecked, so a wrong T fails
        // only where the value is used.
        return (savedInstanceState ?: arguments)?.getSerializable(tag) as T?
    }

    fun isDoubleScreen(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Multi-window mode needs API 24 (N), and older devices always report false.
            activity?.isInMultiWindowMode ?: false
        } else {
            false
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        tvMode = Utils.isRunOnTV(context)
        currentOrientation = context.resources.configuration.orientation
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation != currentOrientation) {
            currentOrientation = newConfig.orientation
            onOrientationChanged(currentOrientation)
        }
        validateTheme(isAdaptive = isAdaptiveTheme())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        validateTheme(isAdaptive = isAdaptiveTheme())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Arguments are copied into the saved state so getFromBundle finds the same keys after
        // recreation.
        arguments?.let { outState.putAll(it) }
    }

    fun showToast(resId: Int) {
        // Any earlier toast is cancelled so a new message replaces it instead of queuing behind
        // it.
        toast?.cancel()

        context?.let {
            toast = Toast.makeText(it, resId, Toast.LENGTH_LONG).also { toast -> toast.show() }
        }
    }
}

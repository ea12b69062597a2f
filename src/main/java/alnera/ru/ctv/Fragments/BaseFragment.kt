package alnera.ru.ctv.Fragments

import android.os.Bundle
import androidx.fragment.app.Fragment

import alnera.ru.ctv.Others.Utils
import alnera.ru.ctv.Others.isTablet

/**
 * The subscription screens' base: values of the saved state or the arguments, and whether the
 * screen may turn.
 */
abstract class BaseFragment : Fragment() {

    /** A value of the saved state, else of the arguments (the saved state keeps the arguments). */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    fun <T> getFromBundle(savedInstanceState: Bundle?, tag: String): T? = (savedInstanceState ?: arguments)?.get(tag) as T?

    /** A tablet's screen may turn; a phone's stays landscape, a TV's is landscape anyway. */
    fun isRotationAllowed(): Boolean = !Utils.isRunOnTV(requireContext()) && requireContext().isTablet()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        arguments?.let { outState.putAll(it) }
    }
}

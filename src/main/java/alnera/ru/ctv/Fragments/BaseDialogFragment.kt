package alnera.ru.ctv.Fragments

import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * The dialogs' base: values of the saved state or the arguments (the saved state keeps the
 * arguments).
 */
abstract class BaseDialogFragment : DialogFragment() {

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    fun <T> getFromBundle(savedInstanceState: Bundle?, tag: String): T? = (savedInstanceState ?: arguments)?.get(tag) as T?

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        arguments?.let { outState.putAll(it) }
    }
}

package alnera.ru.ctv.ui.viewholders

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import dagger.hilt.android.internal.managers.ViewComponentManager

/**
 * Base for RecyclerView holders that carry theme and TV-mode flags and resolve a lifecycle owner
 * from the item view's context at construction. Subclasses supply bind and unbind.
 */
abstract class BaseViewHolder<T> constructor(
    itemView: View,
    val isWhiteTheme: Boolean,
    val tvMode: Boolean
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Resolved once per holder. The casts below throw if the context is not a wrapper around
     * either a lifecycle owner or a Hilt fragment context wrapper.
     */
    val lifecycleOwner = getLifecycleOwner(itemView.context)

    abstract fun bind(item: T)

    abstract fun unbind()

    private companion object {

        // The base context is either the owner itself or a Hilt fragment wrapper around it
        fun getLifecycleOwner(context: Context): LifecycleOwner {
            val baseContext = (context as ContextWrapper).baseContext
            return if (baseContext is LifecycleOwner) {
                baseContext
            } else {
                (baseContext as ViewComponentManager.FragmentContextWrapper).baseContext as LifecycleOwner
            }
        }
    }
}

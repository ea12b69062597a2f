package ru.alnera.ads.slots.base

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import ru.alnera.ads.ad.players.base.BaseAdContainer
import ru.alnera.ads.utils.AdsLogger

/**
 * Управляет показом и подготовкой контейнеров на хосте.
 */
internal class AdsContainerManager(private val host: ViewGroup?) {

    private var pendingContainer: BaseAdContainer? = null
    private var onPendingContainerShown: (() -> Unit)? = null
    private var isShowRequested = false
    private var isPendingContainerFirstFrameRendered = false
    private var nextBlockFirstFramePendingFallbackRunnable: Runnable? = null
    private val handler = Handler(Looper.getMainLooper())

    /**
     * On the main thread the action runs before the call returns; from any other thread it is
     * queued and runs later.
     */
    private inline fun runOnMain(crossinline action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            handler.post { action() }
        }
    }

    /**
     * Prepares the next full-size ad container under the current one on the main thread.
     * Should be called when a new block is queued, even if its first frame is not ready yet.
     */
    fun preAttachOnBlockQueued(container: BaseAdContainer) {
        runOnMain {
            val currentHost = host ?: return@runOnMain
            if (currentHost.visibility != View.VISIBLE) {
                AdsLogger.d(LOG_TAG, "preAttach пропущен: хост невидим")
                return@runOnMain
            }

            // Re-queueing the same attached container does nothing, so its first-frame flag is
            // kept.
            if (pendingContainer === container && container.adView.parent === currentHost) {
                AdsLogger.d(LOG_TAG, "preAttach пропущен: контейнер уже привязан")
                return@runOnMain
            }

            attachNextUnderCurrent(container)
            AdsLogger.i(LOG_TAG, "preAttach, детей у хоста: ${currentHost.childCount}")
        }
    }

    /**
     * Requests visibility for the prepared container on the main thread.
     * Container becomes visible only when first frame is already rendered.
     */
    fun requestShowContainer(container: BaseAdContainer, onShown: (() -> Unit)? = null) {
        runOnMain {
            val currentHost = host ?: return@runOnMain

            // Covers a container never pre-attached, for example because the host was invisible
            // then; attaching resets its first-frame flag.
            if (pendingContainer !== container || container.adView.parent !== currentHost) {
                attachNextUnderCurrent(container)
            }

            currentHost.visibility = View.VISIBLE
            onPendingContainerShown = onShown
            isShowRequested = true
            // Arms a 1.5 s timeout; a repeated request replaces the earlier timer.
            scheduleNextBlockFirstFramePendingFallback(container)

            AdsLogger.i(LOG_TAG, "requestShow, кадр уже был: $isPendingContainerFirstFrameRendered")
            showContainerIfReady(container)
        }
    }

    /**
     * Call this when pending container renders the first frame.
     * Pass container to make callback idempotent against stale events from detached containers.
     */
    fun onPendingContainerFirstFrameRendered(container: BaseAdContainer) {
        runOnMain {
            // Frames from a container that was replaced or already shown are ignored.
            if (pendingContainer === container) {
                isPendingContainerFirstFrameRendered = true
                showContainerIfReady(container)
            }
        }
    }

    /**
     * Adds next container under currently visible one to avoid any visual gap.
     * Pending container doesn't take focus until it is shown.
     */
    private fun attachNextUnderCurrent(container: BaseAdContainer) {
        val currentHost = host ?: return
        // Only one pending container is kept: a different earlier one still on the host is
        // removed, while the visible one stays.
        pendingContainer?.let { previousPending ->
            if (previousPending !== container &&
                previousPending.adView.parent === currentHost
            ) {
                currentHost.removeView(previousPending.adView)
            }
        }

        // addView throws if the view still has a parent, so it is detached first, including from
        // another host.
        container.adView.parent?.let { parent ->
            (parent as? ViewGroup)?.removeView(container.adView)
        }

        // Index 0 puts it at the back of the z-order, under the container currently shown.
        currentHost.addView(
            container.adView,
            0,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // Keeps focus in the visible block until this one is shown.
        container.adView.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        pendingContainer = container
        isPendingContainerFirstFrameRendered = false
    }

    /**
     * Делает pending контейнер видимым.
     */
    private fun showContainerIfReady(container: BaseAdContainer) {
        if (!isShowRequested || !isPendingContainerFirstFrameRendered) return
        val currentHost = host ?: return
        if (pendingContainer !== container) return

        // State is cleared before any view work, so a later fallback or duplicate frame event
        // cannot show it again.
        pendingContainer = null
        isPendingContainerFirstFrameRendered = false
        isShowRequested = false
        cancelNextBlockFirstFramePendingFallback()
        val callback = onPendingContainerShown
        onPendingContainerShown = null

        if (container.adView.parent !== currentHost) {
            AdsLogger.w(LOG_TAG, "show container отменён: контейнер уже отвязан")
            return
        }

        // Walks backwards so removals don't shift indices still to visit; only the new container
        // remains.
        for (index in currentHost.childCount - 1 downTo 0) {
            val child = currentHost.getChildAt(index)
            if (child !== container.adView) {
                currentHost.removeViewAt(index)
            }
        }

        container.adView.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS

        AdsLogger.i(LOG_TAG, "show container, детей у хоста: ${currentHost.childCount}")
        // Runs after old views are removed and focus is unblocked, but before focus is requested.
        callback?.invoke()
        if (!container.adView.hasFocus() && container.adView.requestFocus()) {
            AdsLogger.i(LOG_TAG, "фокус возвращён внутрь блока")
        }
    }

    fun detachAll() {
        runOnMain {
            pendingContainer = null
            onPendingContainerShown = null
            isPendingContainerFirstFrameRendered = false
            isShowRequested = false
            cancelNextBlockFirstFramePendingFallback()
            // INVISIBLE makes later preAttach calls skip until requestShowContainer makes the host
            // visible again.
            host?.visibility = View.INVISIBLE
            host?.removeAllViews()
            AdsLogger.i(LOG_TAG, "detachAll")
        }
    }

    /**
     * Applies a fallback for the case where the next-block first frame comes too late.
     * If the first frame doesn't arrive before the timeout, the pending container is shown anyway.
     */
    private fun scheduleNextBlockFirstFramePendingFallback(container: BaseAdContainer) {
        cancelNextBlockFirstFramePendingFallback()
        val fallback = Runnable {
            AdsLogger.w(
                LOG_TAG,
                "Первый кадр не пришёл за ${NEXT_BLOCK_FIRST_FRAME_PENDING_FALLBACK_MS} мс, убираем последний кадр старого"
            )
            // Forces the ready flag only while this container is still the pending one.
            if (pendingContainer === container) {
                isPendingContainerFirstFrameRendered = true
            }
            showContainerIfReady(container)
        }
        nextBlockFirstFramePendingFallbackRunnable = fallback
        handler.postDelayed(fallback, NEXT_BLOCK_FIRST_FRAME_PENDING_FALLBACK_MS)
    }

    private fun cancelNextBlockFirstFramePendingFallback() {
        nextBlockFirstFramePendingFallbackRunnable?.let(handler::removeCallbacks)
        nextBlockFirstFramePendingFallbackRunnable = null
    }

    companion object {
        private const val LOG_TAG = "ads_container_manager"
        private const val NEXT_BLOCK_FIRST_FRAME_PENDING_FALLBACK_MS = 1_500L
    }
}

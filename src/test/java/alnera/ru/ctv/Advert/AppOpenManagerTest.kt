/*
 * Checks AppOpenManager's callbacks with a listener that records them in order. With no ad loaded,
 * showAdIfAvailable reports a timeout only after the main looper's clock passes the first second
 * and before the second ends. Once AppOpenFullScreenCallback reports a shown ad, a later call
 * reports shown then close at once. A failed display adds another close and logs its message to
 * the metrics library.
 */
package alnera.ru.ctv.Advert

import android.app.Activity
import android.os.Looper
import android.view.Surface
import alnera.ru.ctv.AppTestRunner
import com.google.android.gms.ads.AdError
import com.yandex.metrica.YandexMetrica
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The app-open ad manager. With no ad loaded the host waits its maximum and gets a
 * timeout; once an ad has been shown, a later call closes at once; a failed display reports its
 * error and still closes.
 */
@RunWith(AppTestRunner::class)
class AppOpenManagerTest {

    /**
     * The callbacks in the order they arrive, compared as whole lists.
     */
    private val calls = mutableListOf<String>()

    private fun manager() = AppOpenManager(2, Surface.ROTATION_90, "", "app_open").apply {
        // Each callback appends its own word, so the assertions check both the order and the
        // number of calls.
        setAppOpenManagerInterface(object : AppOpenManager.AppOpenManagerInterface {
            override fun onClose() { calls += "close" }
            override fun onShown() { calls += "shown" }
            override fun onTimeOut() { calls += "timeout" }
        })
    }

    @Test
    fun waitsForAnAdThenTimesOutAndShowsAnAdOnlyOnce() {
        val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = manager()

        manager.showAdIfAvailable(activity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(calls.isEmpty())
        // The timeout arrives between one and two seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("timeout"), calls)

        // The event count before the show; a larger count afterwards proves the show was logged.
        val events = YandexMetrica.events().size
        val callback = AppOpenFullScreenCallback(manager, activity)
        callback.onAdShowedFullScreenContent()
        assertTrue(manager.isAdWasShown)
        assertTrue(YandexMetrica.events().size > events)
        manager.showAdIfAvailable(activity)
        // With an ad already shown, no timer is involved: shown and close arrive in the same call.
        assertEquals(listOf("timeout", "shown", "close"), calls)

        callback.onAdFailedToShowFullScreenContent(AdError(1, "no fill", "com.google.android.gms.ads"))
        assertEquals(listOf("timeout", "shown", "close", "close"), calls)
        // The last event's attributes hold the error message under the app_open key.
        assertTrue(YandexMetrica.events().last().attributes.toString().contains("app_open=no fill"))
    }
}

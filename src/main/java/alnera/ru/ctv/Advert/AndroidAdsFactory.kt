/*
 * Collects ad configuration in two stages. Views, headers, callbacks and flows arrive through the
 * constructor, while language, app name, region, user time zone and the disable-ads button flag
 * are set afterwards. Each setter returns the same instance through apply, so the setters can be
 * chained in any order before build passes the whole factory to AndroidAdsManager.
 */
package alnera.ru.ctv.Advert

import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData

import kotlinx.coroutines.flow.Flow

import ru.alnera.ads.api.domain.internalVideoContract.InternalVideoFactory

public class AndroidAdsFactory(
    val appCompatActivity: AppCompatActivity?,
    val adContainer: ViewGroup,
    val headers: Map<String, String>,
    val nskActivate: LiveData<Long>,
    val adsLabel: String,
    val adsButton: String,
    val isMuteMode: Boolean,
    val installTs: () -> Long,
    val activateStatus: () -> Boolean,
    val timeDiffFlow: Flow<Long>,
    val internalVideoFactory: InternalVideoFactory?,
) {

    var lang: String? = null

    /**
     * Defaults to true and can be changed only through setShowDisableAdsButton.
     */
    var showDisableAdsButton: Boolean = true
        private set

    var applicationName: String? = null

    var region: Int? = null

    var userTz: Int? = null

    public fun setLanguage(lang: String): AndroidAdsFactory = apply {
        this.lang = lang
    }

    public fun setAppName(name: String): AndroidAdsFactory = apply {
        this.applicationName = name
    }

    public fun setRegion(region: Int): AndroidAdsFactory = apply {
        this.region = region
    }

    /**
     * Accepts an Int, Long or String, and any other type leaves userTz unchanged; a Long outside
     * Int range is truncated by toInt, and a non-numeric String such as "abc" throws
     * NumberFormatException.
     */
    public fun setUserTz(userTz: Any): AndroidAdsFactory = apply {
        when (userTz) {
            is Int -> this.userTz = userTz
            is Long -> this.userTz = userTz.toInt()
            is String -> this.userTz = userTz.toInt()
        }
    }

    public fun setShowDisableAdsButton(value: Boolean): AndroidAdsFactory = apply {
        this.showDisableAdsButton = value
    }

    /**
     * No optional field is checked here, so any setter that was never called leaves its field
     * null, or true for showDisableAdsButton, when the manager is created.
     */
    public fun build(): AndroidAdsManager {
        return AndroidAdsManager(this)
    }
}

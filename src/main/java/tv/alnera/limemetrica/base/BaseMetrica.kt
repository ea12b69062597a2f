/*
 * Gathers every event interface into one contract for an analytics backend, and gives the generic
 * reportEvent variants empty default bodies so an implementer overrides only the channels it uses;
 * @Keep stops code shrinking from removing or renaming them.
 */
package tv.alnera.limemetrica.base

import androidx.annotation.Keep

@OptIn(ExperimentalStdlibApi::class)
@Keep
interface BaseMetrica : BasePurchaseEvents,
    BaseAdvertisingEvents,
    BaseApplicationEvents,
    BaseConnectEvents,
    BaseMediascopeEvents,
    BasePlayerEvents,
    BaseProblemEvents,
    BaseProfileEvents,
    BaseSettingsEvents,
    BastTTABCEvents,
    BaseEpgEvents,
    BaseRateAppEvents,
    BaseQuestEvents,
    BasePinCodeEvents,
    BaseActivatePromoCodeEvents,
    AuthorizationOnTv,
    BaseVodEvents,
    BaseBannerEvents,
    TabBarEvent {

    @Keep
    fun reportEvent(eventName: String, map: Map<String, Any?>) {}

    @Keep
    fun reportEvent(eventName: String, value: String) {}

    @Keep
    fun reportEventOwnMetricaOnly(eventName: String, map: Map<String, Any?>) {}

    @Keep
    fun reportEventYandexMetricaOnly(eventName: String, map: Map<String, Any?>) {}

    fun reportBadEvent(source: String? = null, errorMessage: String) {}
}

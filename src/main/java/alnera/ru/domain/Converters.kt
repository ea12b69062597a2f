/*
 * Converts the app's domain and config models, lists of them, and string-keyed maps to and from
 * JSON strings through one shared Moshi instance. from* methods serialize and to* methods parse.
 * Collection types are described with Types.newParameterizedType so that their element types
 * survive erasure, while single objects use their class directly. Every parser except
 * toForeignPlayer lets Moshi's exceptions escape and casts the nullable result of fromJson to a
 * non-null type.
 */
package alnera.ru.domain

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import alnera.ru.domain.models.TvisModel
import alnera.ru.domain.models.config.AdsBeatData
import alnera.ru.domain.models.config.AdsBeatGlobalData
import alnera.ru.domain.models.config.AdsChannelData
import alnera.ru.domain.models.config.AdsChannelsDefaultsData
import alnera.ru.domain.models.config.AdsData
import alnera.ru.domain.models.config.AdsGlobalData
import alnera.ru.domain.models.config.AdsMidrollPatternData
import alnera.ru.domain.models.config.AdsTeletargetData
import alnera.ru.domain.models.config.CurrentTimeData
import alnera.ru.domain.models.config.PackData
import alnera.ru.domain.models.config.PacksChannelData
import alnera.ru.domain.models.config.PaymentData
import alnera.ru.domain.models.config.RegionData
import alnera.ru.domain.models.config.RegionsData
import alnera.ru.domain.models.config.VpaidData
import alnera.ru.domain.models.playlist.ForeignPlayerData
import alnera.ru.domain.models.playlist.StreamData

/**
 * Has no per-instance state, and every method goes only through the companion's Moshi, so any
 * instance behaves like any other.
 */
class Converters {
    companion object {
        /**
         * Shared by all instances. KotlinJsonAdapterFactory reads and writes Kotlin classes by
         * reflection, honouring constructor defaults and non-null parameters. Because it is
         * registered with addLast, factories added later with add would be consulted before it.
         */
        private val moshi = Moshi.Builder()
            .addLast(KotlinJsonAdapterFactory())
            .build()
    }

    /**
     * Builds a List<AdsData> adapter and parses value. An input of "[]" yields an empty list. A
     * JSON null literal makes fromJson return null, and the non-null cast then throws. Malformed
     * text, or an element missing a required non-null property, throws from Moshi.
     */
    fun toAdsData(value: String): List<AdsData> {
        // The parameterized type is what makes the elements AdsData. With List::class.java alone,
        // each JSON object would come back as a generic map.
        return moshi.adapter<List<AdsData>>(
            Types.newParameterizedType(
                List::class.java, AdsData::class.java
            )
        ).fromJson(value) as List<AdsData>
    }

    /**
     * Uses the same List<AdsData> type as toAdsData, so its output parses back there. An empty
     * list gives "[]".
     */
    fun fromAdsData(list: List<AdsData>): String {
        return moshi.adapter<List<AdsData>>(
            Types.newParameterizedType(
                List::class.java, AdsData::class.java
            )
        ).toJson(list)
    }

    /**
     * Same pattern as the AdsData pair, with TvisModel as the element type.
     */
    fun toTvisModel(value: String): List<TvisModel> {
        return moshi.adapter<List<TvisModel>>(
            Types.newParameterizedType(
                List::class.java, TvisModel::class.java
            )
        ).fromJson(value) as List<TvisModel>
    }

    fun fromTvisModel(list: List<TvisModel>): String {
        return moshi.adapter<List<TvisModel>>(
            Types.newParameterizedType(
                List::class.java, TvisModel::class.java
            )
        ).toJson(list)
    }

    /**
     * A single object needs no parameterized type because the class has no type arguments. A JSON
     * array or a bare value passed here throws instead of parsing.
     */
    fun toAdsChannelData(value: String): AdsChannelData {
        return moshi.adapter(
            AdsChannelData::class.java
        ).fromJson(value) as AdsChannelData
    }

    fun fromAdsChannelData(adsChannelData: AdsChannelData): String {
        return moshi.adapter(
            AdsChannelData::class.java
        ).toJson(adsChannelData)
    }

    fun toAdsMidrollPatternData(value: String): AdsMidrollPatternData {
        return moshi.adapter(
            AdsMidrollPatternData::class.java
        ).fromJson(value) as AdsMidrollPatternData
    }

    fun fromAdsMidrollPatternData(adsMidrollPatternData: AdsMidrollPatternData): String {
        return moshi.adapter(
            AdsMidrollPatternData::class.java
        ).toJson(adsMidrollPatternData)
    }

    /**
     * Parses a flat JSON object into a string map, for example {"a":"b"} gives a one-entry map
     * from a to b. A nested object as a value throws, and so does a repeated key, because Moshi's
     * map adapter rejects duplicate names.
     */
    fun toLinkedHashMap(value: String): Map<String, String> {
        return moshi.adapter<Map<String, String>>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                String::class.java
            )
        ).fromJson(value) as Map<String, String>
    }

    /**
     * Keys are written in the map's own iteration order.
     */
    fun fromLinkedHashMap(map: Map<String, String>): String {
        return moshi.adapter<Map<String, String>>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                String::class.java
            )
        ).toJson(map)
    }

    fun fromPaymentData(data: PaymentData): String {
        return moshi.adapter(PaymentData::class.java).toJson(data)
    }

    fun toPaymentData(value: String): PaymentData {
        return moshi.adapter(PaymentData::class.java).fromJson(value) as PaymentData
    }

    /**
     * The list form writes a JSON array and the single form below writes an object, so a string
     * made by one PackData method cannot be read by the other form's parser.
     */
    fun fromPacksData(list: List<PackData>): String {
        return moshi.adapter<List<PackData>>(
            Types.newParameterizedType(
                List::class.java, PackData::class.java
            )
        ).toJson(list)
    }

    fun toPacksData(value: String): List<PackData> {
        return moshi.adapter<List<PackData>>(
            Types.newParameterizedType(
                List::class.java, PackData::class.java
            )
        ).fromJson(value) as List<PackData>
    }

    fun fromPackData(data: PackData): String {
        return moshi.adapter(PackData::class.java).toJson(data)
    }

    fun toPackData(value: String): PackData {
        return moshi.adapter(PackData::class.java).fromJson(value) as PackData
    }

    /**
     * As with PackData, the list and single-object forms of PacksChannelData produce different
     * JSON shapes and are not interchangeable.
     */
    fun fromListPacksChannelData(list: List<PacksChannelData>): String {
        return moshi.adapter<List<PacksChannelData>>(
            Types.newParameterizedType(
                List::class.java, PacksChannelData::class.java
            )
        ).toJson(list)
    }

    fun toListPacksChannelData(value: String): List<PacksChannelData> {
        return moshi.adapter<List<PacksChannelData>>(
            Types.newParameterizedType(
                List::class.java, PacksChannelData::class.java
            )
        ).fromJson(value) as List<PacksChannelData>
    }

    fun fromPacksChannelData(data: PacksChannelData): String {
        return moshi.adapter(PacksChannelData::class.java).toJson(data)
    }

    fun toPacksChannelData(value: String): PacksChannelData {
        return moshi.adapter(PacksChannelData::class.java).fromJson(value) as PacksChannelData
    }

    fun fromCurrentTime(data: CurrentTimeData): String {
        return moshi.adapter(CurrentTimeData::class.java).toJson(data)
    }

    fun toCurrentTime(value: String): CurrentTimeData {
        return moshi.adapter(CurrentTimeData::class.java).fromJson(value) as CurrentTimeData
    }

    fun fromRegionsData(regions: List<RegionsData>): String {
        return moshi.adapter<List<RegionsData>>(
            Types.newParameterizedType(
                List::class.java, RegionsData::class.java
            )
        ).toJson(regions)
    }

    fun toRegionsData(value: String): List<RegionsData> {
        return moshi.adapter<List<RegionsData>>(
            Types.newParameterizedType(
                List::class.java, RegionsData::class.java
            )
        ).fromJson(value) as List<RegionsData>
    }

    fun fromAdsGlobalData(data: AdsGlobalData): String {
        return moshi.adapter(AdsGlobalData::class.java).toJson(data)
    }

    fun toAdsGlobalData(value: String): AdsGlobalData {
        return moshi.adapter(AdsGlobalData::class.java).fromJson(value) as AdsGlobalData
    }

    fun fromAdsBeats(beats: List<AdsBeatData>): String {
        return moshi.adapter(List::class.java).toJson(beats)
    }

    /**
     * Reads with the full List<AdsBeatData> type so that each element is built as AdsBeatData.
     */
    fun toAdsBeats(value: String): List<AdsBeatData> {
        return moshi.adapter<List<AdsBeatData>>(Types.newParameterizedType(List::class.java, AdsBeatData::class.java)).fromJson(value) as List<AdsBeatData>
    }

    fun fromAdsBeatGlobal(beat: AdsBeatGlobalData): String {
        return moshi.adapter(AdsBeatGlobalData::class.java).toJson(beat)
    }

    fun toAdsBeatGlobal(value: String): AdsBeatGlobalData {
        return moshi.adapter(AdsBeatGlobalData::class.java).fromJson(value) as AdsBeatGlobalData
    }

    fun fromVpaidData(data: VpaidData): String {
        return moshi.adapter(VpaidData::class.java).toJson(data)
    }

    fun toVpaidData(value: String): VpaidData {
        return moshi.adapter(VpaidData::class.java).fromJson(value) as VpaidData
    }

    fun fromAdsChannelsDefaults(data: AdsChannelsDefaultsData): String {
        return moshi.adapter(AdsChannelsDefaultsData::class.java).toJson(data)
    }

    fun toAdsChannelsDefaults(value: String): AdsChannelsDefaultsData {
        return moshi.adapter(AdsChannelsDefaultsData::class.java).fromJson(value) as AdsChannelsDefaultsData
    }

    fun fromAdsChannels(data: Map<String, AdsChannelData>): String {
        return moshi.adapter(Map::class.java).toJson(data)
    }

    /**
     * Each key maps to one AdsChannelData object. A repeated key throws, as in toLinkedHashMap.
     */
    fun toAdsChannels(value: String): Map<String, AdsChannelData> {
        return moshi.adapter<Map<String, AdsChannelData>>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                AdsChannelData::class.java
            )
        ).fromJson(value) as Map<String, AdsChannelData>
    }

    fun fromMidrollPatternChannels(data: Map<String, AdsMidrollPatternData>): String {
        return moshi.adapter(Map::class.java).toJson(data)
    }

    /**
     * Same as toAdsChannels, with AdsMidrollPatternData as the value type.
     */
    fun toMidrollPatternChannels(value: String): Map<String, AdsMidrollPatternData> {
        return moshi.adapter<Map<String, AdsMidrollPatternData>>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                AdsMidrollPatternData::class.java
            )
        ).fromJson(value) as Map<String, AdsMidrollPatternData>
    }

    fun fromAdsReplaceParam(data: Map<String, Map<String, String>>): String {
        return moshi.adapter(Map::class.java).toJson(data)
    }

    fun toAdsReplaceParam(value: String): Map<String, Map<String, String>> {
        return moshi.adapter<Map<String, Map<String, String>>>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Map::class.java
            )
        ).fromJson(value) as Map<String, Map<String, String>>
    }

    fun fromRegionData(data: RegionData): String {
        return moshi.adapter(RegionData::class.java).toJson(data)
    }

    fun toRegionData(value: String): RegionData {
        return moshi.adapter(RegionData::class.java).fromJson(value) as RegionData
    }

    /**
     * javaObjectType gives the boxed java.lang.Long, because a type argument must be a reference
     * type and Long::class.java would be the primitive long. For example, listOf(3L, 7L) becomes
     * "[3,7]".
     */
    fun fromEpgCategory(list: List<Long>): String {
        return moshi.adapter<List<Long>>(
            Types.newParameterizedType(
                List::class.java, Long::class.javaObjectType
            )
        ).toJson(list)
    }

    /**
     * "[3,7]" parses back to a list of 3 and 7. A fractional number such as 3.5 throws, because
     * the Long adapter accepts only whole values.
     */
    fun toEpgCategory(value: String): List<Long> {
        return moshi.adapter<List<Long>>(
            Types.newParameterizedType(
                List::class.java, Long::class.javaObjectType
            )
        ).fromJson(value) as List<Long>
    }

    /**
     * Int::class.javaObjectType is the boxed Integer for the same reason as in fromEpgCategory.
     * For example, listOf(1, 2) becomes "[1,2]".
     */
    fun fromCategory(list: List<Int>): String {
        return moshi.adapter<List<Int>>(
            Types.newParameterizedType(
                List::class.java, Int::class.javaObjectType
            )
        ).toJson(list)
    }

    /**
     * A number outside the Int range, such as 3000000000, throws rather than being truncated.
     */
    fun toCategory(value: String): List<Int> {
        return moshi.adapter<List<Int>>(
            Types.newParameterizedType(
                List::class.java, Int::class.javaObjectType
            )
        ).fromJson(value) as List<Int>
    }

    /**
     * A null player gives an empty string rather than the JSON literal null. Non-null data is
     * written normally.
     */
    fun fromForeignPlayer(data: ForeignPlayerData?): String {
        return data?.let { moshi.adapter(ForeignPlayerData::class.java).toJson(data) } ?: ""
    }

    fun toForeignPlayer(value: String): ForeignPlayerData? {
        // Any Exception becomes null here. That covers text Moshi cannot parse, a missing required
        // property, and a JSON null literal, which fails the non-null cast below.
        return try {
            moshi.adapter(ForeignPlayerData::class.java).fromJson(value) as ForeignPlayerData
        } catch (e: Exception) {
            null
        }
    }

    fun fromStream(data: StreamData): String {
        return moshi.adapter(StreamData::class.java).toJson(data)
    }

    /**
     * Unlike toForeignPlayer, this lets every parse or cast failure propagate to the caller.
     */
    fun toStream(value: String): StreamData {
        return moshi.adapter(StreamData::class.java).fromJson(value) as StreamData
    }

    fun fromAdsTeletargetData(adsTeletargetData: List<AdsTeletargetData>): String {
        return moshi.adapter(List::class.java).toJson(adsTeletargetData)
    }

    /**
     * Reads with the full List<AdsTeletargetData> type so that each element is built as
     * AdsTeletargetData.
     */
    fun toAdsTeletargetData(value: String): List<AdsTeletargetData> {
        return moshi.adapter<List<AdsTeletargetData>>(Types.newParameterizedType(List::class.java, AdsTeletargetData::class.java)).fromJson(value) as List<AdsTeletargetData>
    }
}

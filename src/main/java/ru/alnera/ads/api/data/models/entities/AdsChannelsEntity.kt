package ru.alnera.ads.api.data.models.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import ru.alnera.ads.api.data.database.IntListConverter

/**
 * A channel's own pre-roll settings (key: the channel id), which replace the defaults of
 * AdsChannelsDefaultsEntity. The last four values are no columns of the table: the generated DAO
 * stores the columns above.
 */
@Entity(tableName = "ads_channels")
@TypeConverters(IntListConverter::class)
data class AdsChannelsEntity(
    @PrimaryKey
    @ColumnInfo(name = "key")
    val key: String,

    @ColumnInfo(name = "allow_first_start")
    val allowFirstStart: Boolean,

    @ColumnInfo(name = "ads_count")
    val adsCount: Int,

    @ColumnInfo(name = "allow_not_target_ads")
    val allowNotTargetAds: Boolean,

    @ColumnInfo(name = "show_button_and_text")
    val showButtonAndText: Boolean,

    @ColumnInfo(name = "show_interstitial_target")
    val showInterstitialTarget: Boolean,

    @ColumnInfo(name = "ads_lg_type")
    val adsLgType: Int,

    @ColumnInfo(name = "ads_amount_pre")
    val adsAmountPre: Int,

    @ColumnInfo(name = "ads_sequence_pre")
    val adsSequencePre: List<Int> = emptyList(),

    @ColumnInfo(name = "ads_wait_type")
    val adsWaitType: Int,

    @ColumnInfo(name = "exit_fs_enabled")
    val exitFsEnabled: Boolean,

    @ColumnInfo(name = "pause_roll_enabled")
    val pauseRollEnabled: Boolean,

    @ColumnInfo(name = "post_roll_enabled")
    val postRollEnabled: Boolean,

    @ColumnInfo(name = "ads_sdk_list", defaultValue = "")
    val adsSdkList: List<Int> = emptyList(),

    @ColumnInfo(name = "is_send_to_monitoring", defaultValue = "0")
    val isSendToMonitoring: Boolean = false,

    @ColumnInfo(name = "video_ad_timeout_mill", defaultValue = "30000")
    val videoAdTimeoutMill: Int = 30000,

    @ColumnInfo(name = "slot_number_to_start_interstitial", defaultValue = "1")
    val slotNumberToStartInterstitialAd: Int = 1,

    @ColumnInfo(name = "slot_number_to_start_instream", defaultValue = "1")
    val slotNumberToStartInstreamAd: Int = 1,

    @ColumnInfo(name = "max_preroll_length_ms")
    val maxPrerollLengthMs: Long? = null,

    val prerollImplementation: Int = 0,

    val showBeforeStream: Boolean = false,

    val slotLengthPreMs: Long? = null,

    val internalVideoTimeoutMs: Long = 0L,
)

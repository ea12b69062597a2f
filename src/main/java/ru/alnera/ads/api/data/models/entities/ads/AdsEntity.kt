/*
 * Room row for table ads_entity that describes one ad entry: its URL, SDK and identity type
 * strings, integer columns for block, device, orientation, window and sort, cache and monitoring
 * switches, a volume level and an optional start and end time. The class only holds data, and each
 * field maps one-to-one to the column named in its annotation.
 */
package ru.alnera.ads.api.data.models.entities.ads

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The primary key is the pair of id and slot_type, so one id may be stored once per slot type. The
 * ads_block_lg_type column has an SQL default of 0, so rows that lack a value read back as false.
 * start_time and end_time are nullable and default to null when the object is built.
 */
@Entity(tableName = "ads_entity", primaryKeys = ["id", "slot_type"])
data class AdsEntity(
    @ColumnInfo(name = "id")
    val id: Long,
    
    @ColumnInfo(name = "url")
    val url: String,
    
    @ColumnInfo(name = "federal")
    val federal: Int,
    
    @ColumnInfo(name = "regional")
    val regional: Int,
    
    @ColumnInfo(name = "is_onl")
    val isOnl: Int,
    
    @ColumnInfo(name = "is_arh")
    val isArh: Int,
    
    @ColumnInfo(name = "type_sdk")
    val typeSdk: String,
    
    @ColumnInfo(name = "type_identity")
    val typeIdentity: String,
    
    @ColumnInfo(name = "type_block")
    val typeBlock: Int,
    
    @ColumnInfo(name = "type_device")
    val typeDevice: Int,
    
    @ColumnInfo(name = "orientation")
    val orientation: Int,
    
    @ColumnInfo(name = "code")
    val code: String,
    
    @ColumnInfo(name = "enable_cache")
    val enableCache: Boolean,
    
    @ColumnInfo(name = "window")
    val window: Int,
    
    @ColumnInfo(name = "sort")
    val sort: Int,
    
    @ColumnInfo(name = "is_lime_type")
    val isLimeType: Int,
    
    @ColumnInfo(name = "pack_id")
    val packId: String,
    
    @ColumnInfo(name = "button_text")
    val buttonText: String,
    
    @ColumnInfo(name = "is_send_to_monitoring")
    val isSendToMonitoring: Boolean,
    
    @ColumnInfo(name = "volume_level")
    val volumeLevel: Int,

    @ColumnInfo(name ="slot_type")
    val slotType: String, // slot type field to differentiate ads with the same id

    @ColumnInfo(name = "ads_block_lg_type", defaultValue = "0")
    val adsBlockLgType: Boolean,

    @ColumnInfo(name = "start_time")
    val startTime: Long? = null,

    @ColumnInfo(name = "end_time")
    val endTime: Long? = null
)

package ru.alnera.ads.api.data.models.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The single-valued settings of the ads response; one row, id 0.
 */
@Entity(tableName = "ads_body_primitives")
data class AdsBodyPrimitivesEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: Int,

    @ColumnInfo(name = "yandex_sdk_url")
    val yandexSdkUrl: String,

    @ColumnInfo(name = "interval_request_v")
    val intervalRequestV: Int,

    @ColumnInfo(name = "cache_ttl_v")
    val cacheTtlV: Int,

    @ColumnInfo(name = "applovin_sdk_key")
    val applovinSdkKey: String
)

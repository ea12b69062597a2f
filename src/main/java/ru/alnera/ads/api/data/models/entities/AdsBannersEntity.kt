/*
 * A Room row of the ads_banners table keyed by id; each other property becomes a column named as
 * the property, since none has @ColumnInfo.
 */
package ru.alnera.ads.api.data.models.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ads_banners")
data class AdsBannersEntity(
    @PrimaryKey
    val id: Long,
    val url: String,
    val isOnl: Int,
    val isArh: Int,
    val typeSdk: String,
    val typeIdentity: String,
    val typeBlock: Int,
    val typeDevice: Int,
    val orientation: Int,
    val widthPercent: Double,
    val maxWidthPercent: Double,
    val code: String,
    val enableCache: Boolean,
    val window: Int,
    val sort: Int
)

package ru.alnera.ads.api.data.models.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

// ad_channel_id_sbsell, ad_channel_theme, ad_channel_category
@Entity(tableName = "ads_replace_param")
data class AdsReplaceParamEntity(
    @PrimaryKey
    @ColumnInfo(name = "key")
    val key: String,
    
    @ColumnInfo(name = "ad_channel_id_sbsell")
    val adChannelIdSbsell: String,
    
    @ColumnInfo(name = "ad_channel_theme")
    val adChannelTheme: String,
    
    @ColumnInfo(name = "ad_channel_category")
    val adChannelCategory: String
)

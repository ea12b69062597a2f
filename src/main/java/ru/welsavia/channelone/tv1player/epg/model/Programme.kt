/*
 * Gson model of one programme in the EPG response. Each field is bound to its JSON key through
 * SerializedName and is nullable, so a missing key leaves the field null.
 */
package ru.welsavia.channelone.tv1player.epg.model

import com.google.gson.annotations.SerializedName

data class Programme(
        @SerializedName("begin_ts")
        val beginTs: Int?,
        @SerializedName("begin_unrounded_ts")
        val beginUnroundedTs: Int?,
        @SerializedName("categories")
        val categories: List<Category>?,
        @SerializedName("end_ts")
        val endTs: Int?,
        @SerializedName("end_unrounded_ts")
        val endUnroundedTs: Int?,
        @SerializedName("episodes")
        val episodes: List<Episode>?,
        @SerializedName("id")
        val id: Int?,
        @SerializedName("project_id")
        val projectId: Int?,
        @SerializedName("project_id_in_contractor_epg")
        val projectIdInContractorEpg: String?,
        @SerializedName("season_id")
        val seasonId: Int?,
        @SerializedName("season_id_in_contractor_epg")
        val seasonIdInContractorEpg: String?,
        @SerializedName("title")
        val title: String?
)

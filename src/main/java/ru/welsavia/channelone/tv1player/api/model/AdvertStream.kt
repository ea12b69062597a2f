/*
 * Gson model of an ad response. isValid is true when the result holds at least one non-empty pre-,
 * mid- or pause-roll URL.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class AdvertStream(

    @SerializedName("result")
    val adList: AdList?,
) {

    fun isValid() = adList?.preRollUrl.isNullOrEmpty().not()
            || adList?.midRollUrl.isNullOrEmpty().not()
            || adList?.pauseRollUrl.isNullOrEmpty().not()
}

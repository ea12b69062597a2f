package ru.alnera.ads.api.data.models

/**
 * A channel's socio-demographic targeting: the viewer id, the demographics by key, whether to
 * check again on each channel change, and when it expires (epoch ms).
 */
data class SocDem(
    val channel_id: Int,
    val mh_vtr_id: String,
    val demographics: Map<String, String>,
    val recheck_on_channel_change: Boolean,
    val time: Long
)

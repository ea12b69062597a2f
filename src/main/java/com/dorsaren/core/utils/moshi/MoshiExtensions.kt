/*
 * Builds a Moshi instance with the project's adapters. SegmentDownloadParams is decoded as a
 * subtype chosen by its "type" field ("ndr" or "cdn"), and SegmentId, PeeringMode and
 * ConfigMessageParams use dedicated adapters.
 */
package com.dorsaren.core.utils.moshi

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.dorsaren.core.PeeringMode
import com.dorsaren.core.SegmentId
import com.dorsaren.core.webview.messages.from_js.CdnSegmentDownloadParams
import com.dorsaren.core.webview.messages.from_js.ConfigMessageParams
import com.dorsaren.core.webview.messages.from_js.NodrSegmentDownloadParams
import com.dorsaren.core.webview.messages.from_js.SegmentDownloadParams

internal fun Moshi.Builder.buildConfigured(): Moshi =
    add(
        PolymorphicJsonAdapterFactory.of(SegmentDownloadParams::class.java, "type")
            .withSubtype(NodrSegmentDownloadParams::class.java, "ndr")
            .withSubtype(CdnSegmentDownloadParams::class.java, "cdn"),
    ).add(
        SegmentId::class.java,
        SegmentIdJsonAdapter(),
    ).add(
        PeeringMode::class.java,
        PeeringModeJsonAdapter(),
    ).add(
        ConfigMessageParams::class.java,
        ConfigMessageParamsAdapter(),
    ).build()

package com.ralvofen.kinolenta.domain.models

/** A search hint. */
data class HintData(
    val text: String,
)

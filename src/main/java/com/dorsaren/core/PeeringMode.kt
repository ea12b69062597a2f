package com.dorsaren.core

/**
 * How this player takes part in the peer network; sent to the script by ordinal.
 */
enum class PeeringMode {
    FULL,
    DOWNLOAD_ONLY,
    DISABLED,
}

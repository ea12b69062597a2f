package com.ralvofen.kinolenta.ui.player

/** Which player of the mini app plays: its player_variant in the RUM events. */
enum class PlayerVariant(val value: String) {
    Episode("episode"),
}

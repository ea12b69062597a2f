/*
 * Groups the mini app's colours by role into nested data classes and exposes them through a
 * composition local that has no default palette. Each group is a plain value holder, so two
 * palettes with equal colours compare equal.
 */
package com.ralvofen.kinolenta.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** The mini app's palette by role group, which the host's theme provides (its day and night). */
data class KinolentaAppColors(
    val background: Background,
    val icon: Icon,
    val text: Text,
    val button: Button,
    val tabs: Tabs,
    val tag: Tag,
    val border: Border,
    val focus: Focus,
    val progressBar: ProgressBar,
) {
    data class Background(
        val primary: Color,
        val secondary: Color,
        val secondaryPressed: Color,
        val input: Color,
        val tertiary: Color,
        val brand: Color,
        val white: Color,
        val tabBar: Color,
        val quaternary: Color,
        val black: Color,
        val hover: Color,
    )

    data class Icon(val primary: Color, val secondary: Color, val tertiary: Color, val black: Color)

    data class Text(
        val primary: Color,
        val secondary: Color,
        val tertiary: Color,
        val offer: Color,
        val offerSecondary: Color,
        val white: Color,
        val black: Color,
        val brand: Color,
        val subscriptions1: Color,
        val subscriptions2: Color,
    )

    /**
     * Besides the general button colours, this group also holds colours for two payment buttons.
     */
    data class Button(
        val brand: Color,
        val secondary: Color,
        val tertiary: Color,
        val secondaryPressed: Color,
        val white: Color,
        val tinkoffPay: Color,
        val sberPay: Color,
    )

    data class Tabs(val default: Color, val active: Color, val action: Color)

    data class Tag(val success: Color, val error: Color, val info: Color)

    data class Border(val primary: Color, val secondary: Color, val accent: Color)

    data class Focus(val white: Color)

    data class ProgressBar(val white: Color, val secondary: Color)
}

/**
 * Reading kinolentaAppColors.current with no provider above throws IllegalStateException with this
 * message, so every screen that reads it needs the host's theme around it.
 */
val kinolentaAppColors = staticCompositionLocalOf<KinolentaAppColors> {
    error("kinolentaAppColors: no palette, the host's theme provides it")
}

/*
 * Exposes each colour entry of kinolentaAppColors.current as a top-level read-only property, so UI
 * code can write BackgroundPrimary instead of going through kinolentaAppColors.current, then a
 * group, then a field. Every getter has no backing field and is marked @Composable. As a result,
 * it can only be read from composable code, and it reads kinolentaAppColors.current again on each
 * access instead of keeping a value. The properties come in groups that match the palette's
 * sections: background, icon, text, button, tabs, tag, border, focus and progress bar.
 */
package com.ralvofen.kinolenta.ui.theme.utils

import androidx.compose.runtime.Composable
import com.ralvofen.kinolenta.ui.theme.kinolentaAppColors

/**
 * Background group. Each property's type is inferred from the matching field of
 * kinolentaAppColors.current.background, so changing that field's type also changes the type of
 * this alias and of every caller's expression.
 */
val BackgroundPrimary
    @Composable
    get() = kinolentaAppColors.current.background.primary

val BackgroundSecondary
    @Composable
    get() = kinolentaAppColors.current.background.secondary

val BackgroundSecondaryPressed
    @Composable
    get() = kinolentaAppColors.current.background.secondaryPressed

val BackgroundInput
    @Composable
    get() = kinolentaAppColors.current.background.input

val BackgroundTertiary
    @Composable
    get() = kinolentaAppColors.current.background.tertiary

val BackgroundBrand
    @Composable
    get() = kinolentaAppColors.current.background.brand

val BackgroundWhite
    @Composable
    get() = kinolentaAppColors.current.background.white

val BackgroundTabBar
    @Composable
    get() = kinolentaAppColors.current.background.tabBar

val BackgroundQuaternary
    @Composable
    get() = kinolentaAppColors.current.background.quaternary

val BackgroundBlack
    @Composable
    get() = kinolentaAppColors.current.background.black

val BackgroundHover
    @Composable
    get() = kinolentaAppColors.current.background.hover

val IconPrimary
    @Composable
    get() = kinolentaAppColors.current.icon.primary

val IconSecondary
    @Composable
    get() = kinolentaAppColors.current.icon.secondary

val IconTertiary
    @Composable
    get() = kinolentaAppColors.current.icon.tertiary

val IconBlack
    @Composable
    get() = kinolentaAppColors.current.icon.black

/**
 * Text group, read from kinolentaAppColors.current.text. The two subscriptions aliases map
 * one-to-one onto the numbered fields subscriptions1 and subscriptions2.
 */
val TextPrimary
    @Composable
    get() = kinolentaAppColors.current.text.primary

val TextSecondary
    @Composable
    get() = kinolentaAppColors.current.text.secondary

val TextTertiary
    @Composable
    get() = kinolentaAppColors.current.text.tertiary

val TextOffer
    @Composable
    get() = kinolentaAppColors.current.text.offer

val TextOfferSecondary
    @Composable
    get() = kinolentaAppColors.current.text.offerSecondary

val TextWhite
    @Composable
    get() = kinolentaAppColors.current.text.white

val TextBlack
    @Composable
    get() = kinolentaAppColors.current.text.black

val TextBrand
    @Composable
    get() = kinolentaAppColors.current.text.brand

val TextSubscriptions1
    @Composable
    get() = kinolentaAppColors.current.text.subscriptions1

val TextSubscriptions2
    @Composable
    get() = kinolentaAppColors.current.text.subscriptions2

/**
 * Button group. ButtonSecondaryPressed below is read from the button section, not from
 * background.secondaryPressed, so the two aliases can hold different colours.
 */
val ButtonBrand
    @Composable
    get() = kinolentaAppColors.current.button.brand

val ButtonSecondary
    @Composable
    get() = kinolentaAppColors.current.button.secondary

val ButtonTertiary
    @Composable
    get() = kinolentaAppColors.current.button.tertiary

val ButtonSecondaryPressed
    @Composable
    get() = kinolentaAppColors.current.button.secondaryPressed

val ButtonWhite
    @Composable
    get() = kinolentaAppColors.current.button.white

val ButtonTinkoffPay
    @Composable
    get() = kinolentaAppColors.current.button.tinkoffPay

val ButtonSberPay
    @Composable
    get() = kinolentaAppColors.current.button.sberPay

val TabsDefault
    @Composable
    get() = kinolentaAppColors.current.tabs.default

val TabsActive
    @Composable
    get() = kinolentaAppColors.current.tabs.active

val TabsAction
    @Composable
    get() = kinolentaAppColors.current.tabs.action

val TagSuccess
    @Composable
    get() = kinolentaAppColors.current.tag.success

val TagError
    @Composable
    get() = kinolentaAppColors.current.tag.error

val TagInfo
    @Composable
    get() = kinolentaAppColors.current.tag.info

val BorderPrimary
    @Composable
    get() = kinolentaAppColors.current.border.primary

val BorderSecondary
    @Composable
    get() = kinolentaAppColors.current.border.secondary

val BorderAccent
    @Composable
    get() = kinolentaAppColors.current.border.accent

/**
 * The focus and progress-bar groups end the list. A palette field that has no alias here can still
 * be read directly through kinolentaAppColors.current.
 */
val FocusWhite
    @Composable
    get() = kinolentaAppColors.current.focus.white

val ProgressBarWhite
    @Composable
    get() = kinolentaAppColors.current.progressBar.white

val ProgressBarSecondary
    @Composable
    get() = kinolentaAppColors.current.progressBar.secondary

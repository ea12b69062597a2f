/*
 * Holds the fixed string labels that banner analytics events carry, grouped as type, orientation,
 * display place, screen format, close reason and error. Two of the type labels are Cyrillic text
 * and the rest are English. exit and exitRoll share the value "exit", so those two places cannot
 * be told apart by label.
 */
package tv.alnera.limemetrica

object BaseBannerEventResources {
    //тип
    const val banner = "баннер"
    const val video = "video"
    const val picture = "picture"
    const val infoBanner = "InfoBanner"
    const val welcomeBanner = "Приветственный баннер"
    const val push = "push"

    //ориентация
    const val vertical = "vertical"
    const val horizontal = "horizontal"

    //где показали
    const val main = "main"
    const val start = "start"
    const val exit = "exit"
    const val channelList = "channel list"
    const val pauseRoll = "pause"
    const val preRoll = "pre"
    const val midRoll = "mid"
    const val postRoll = "post"
    /**
     * Same value as exit, so an exit-roll place and an exit place report identically.
     */
    const val exitRoll = "exit"

    //формат экрана
    const val half = "half"
    const val full = "full"

    //причина закрытия
    const val click = "click"
    const val endWatch = "end watch"

    //ошибки
    const val loadingError = "load failed"
    const val displayError = "display failed"
    const val infoBannerError = "error"
}

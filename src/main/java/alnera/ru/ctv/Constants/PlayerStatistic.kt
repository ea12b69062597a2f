/*
 * Russian string constants name the TV player event and its actions: reporting a problem,
 * blocking, crop, stretch, fit to height, picture-in-picture, sound only, casting and the
 * programme guide.
 */
package alnera.ru.ctv.Constants

class PlayerStatistic {
    companion object {
        const val playerEventName        = "Плеер ТВ"
        const val reportProblemName      = "сообщить о проблеме"
        const val blockEventName         = "блокировка"
        const val cropEventName          = "кроп"
        const val stretchEventName       = "растянуть"
        const val heightEventName        = "по высоте"
        const val pipEventName           = "PIP"
        const val onlySoundEventName     = "только звук"
        const val chromeCastEventName    = "chromecast"
        const val epgEventName           = "EPG"
    }
}

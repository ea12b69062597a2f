/*
 * Supplies every DebugDictionary label as a fixed Russian string. The values are constants, so one
 * instance can be shared. A few properties carry value words rather than line labels: timeCapital,
 * timeLocal, on, off and the source words.
 */
package alnera.ru.ctv.ui.debug

/**
 * The problem report's labels in Russian.
 */
class RussianDictionary : DebugDictionary {
    override val appVersion = "Версия приложения"
    override val device = "Устройство"
    override val dateOnDevice = "Дата на устройстве"
    override val appId = "ID приложения"
    override val profileId = "ID профиля"
    override val installer = "Установщик"
    override val screen = "Экран"
    override val channel = "Канал"
    override val foreign = "Сторонний плеер"
    override val channelQuality = "Качество"
    override val time = "Время"
    override val timeCapital = "московское"
    override val timeLocal = "местное"
    override val region = "Регион"
    override val dataSaver = "Экономия трафика"
    override val sleepTimer = "Таймер сна"
    override val on = "вкл"
    override val off = "выкл"
    override val timezone = "Часовой пояс"
    override val subscription = "Подписка"
    override val connectionType = "Тип соединения"
    override val ip = "IP"
    override val serverName = "Сервер"
    override val telecomOperator = "Оператор"
    override val location = "Местоположение"
    /**
     * The strm label is the literal "DRM", and ip and userAgent also stay untranslated.
     */
    override val strm = "DRM"
    override val userAgent = "User-Agent"
    override val playerError = "Ошибка плеера"
    /**
     * The four source properties are lower-case words, so they read as values placed after a label
     * rather than as labels themselves.
     */
    override val sourcePlayer = "плеер"
    override val sourceChannelList = "список каналов"
    override val sourceSideBar = "боковое меню"
    override val sourceError = "ошибка плейлиста"
}

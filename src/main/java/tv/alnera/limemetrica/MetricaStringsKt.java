/*
 * Holds shared Russian label strings: keys such as theme, quality, region, orientation and source,
 * each next to its values, plus on/off, profile, player-mode and demographic values. Unlike the
 * other holders it has no INSTANCE or private constructor. Every member is a static constant, so
 * no object is ever needed. As compile-time constants the values are copied into the classes that
 * read them, which must be recompiled after an edit.
 */
package tv.alnera.limemetrica;

import org.jetbrains.annotations.NotNull;

public final class MetricaStringsKt {
    @NotNull public static final String lightTheme = "светлая";
    @NotNull public static final String darkTheme = "темная";
    @NotNull public static final String systemTheme = "системная";
    @NotNull public static final String purchaseEventName = "подписка";
    @NotNull public static final String onlySoundEventName = "только звук";
    @NotNull public static final String openEventName = "открыть";
    @NotNull public static final String timeEventName = "время";
    /**
     * moscowTime and localTime are the two values for timeEventName.
     */
    @NotNull public static final String moscowTime = "московское";
    @NotNull public static final String localTime = "местное";
    @NotNull public static final String orientationPortraitName = "вертикальная";
    @NotNull public static final String orientationLandscapeName = "горизонтальная";
    @NotNull public static final String activeMuteName = "активен mute";
    @NotNull public static final String gotMuteName = "получен mute";
    @NotNull public static final String autoQuality = "авто";
    @NotNull public static final String lowQuality = "низкое";
    @NotNull public static final String highQuality = "высокое";
    @NotNull public static final String pauseEventName = "пауза";
    @NotNull public static final String yesEventName = "да";
    /**
     * notInstalled and notSelectedEventName hold the same text, and equal string constants are
     * interned to one object. A receiver comparing by value or by == therefore cannot tell which
     * of the two was used.
     */
    @NotNull public static final String notInstalled = "не установлен";
    @NotNull public static final String platformName = "платформа";
    @NotNull public static final String installed = "установлен";
    @NotNull public static final String notSelectedEventName = "не установлен";
    @NotNull public static final String noEventName = "нет";
    /**
     * shutdown equals disableEventName and included equals enableEventName, which gives two names
     * each for "off" and "on".
     */
    @NotNull public static final String shutdown = "выкл";
    @NotNull public static final String included = "вкл";
    @NotNull public static final String enableEventName = "вкл";
    @NotNull public static final String disableEventName = "выкл";
    @NotNull public static final String swipeSoundEventName = "свайп громкость";
    @NotNull public static final String swipeBrightnessEventName = "свайп яркость";
    @NotNull public static final String themeEventName = "тема";
    @NotNull public static final String channelSourceName = "канал";
    @NotNull public static final String skippedBackName = "назад";
    @NotNull public static final String pushName = "пуш";
    @NotNull public static final String orientationName = "ориентация";
    @NotNull public static final String mediascopeName = "медиаскоп";
    @NotNull public static final String qualityEventName = "качество";
    /**
     * sourceName, bannerSourceName and profileName repeat labels from the quest and rate-app
     * holders, so the same text can come from different classes.
     */
    @NotNull public static final String sourceName = "источник";
    @NotNull public static final String regionEventName = "регион";
    @NotNull public static final String pinCodeName = "пин-код";
    @NotNull public static final String profileName = "профиль";
    @NotNull public static final String adsName = "реклама";
    @NotNull public static final String bannerSourceName = "баннер";
    @NotNull public static final String epgListName = "список передач";
    @NotNull public static final String causeName = "причина";
    @NotNull public static final String loginByPinCode = "вход по пин-коду";
    @NotNull public static final String setPinCode = "установка пин-кода";
    @NotNull public static final String baseProfileName = "основной";
    @NotNull public static final String kidsProfileName = "детский";
    @NotNull public static final String adultProfileName = "взрослый";
    /**
     * modePlayerDemo and demo share the same text; the online and archive modes follow.
     */
    @NotNull public static final String modePlayerDemo = "демо";
    @NotNull public static final String demo = "демо";
    @NotNull public static final String modePlayerOnline = "онлайн";
    @NotNull public static final String modePlayerArchive = "архив";
    @NotNull public static final String pip = "pip";
    /**
     * Gender and age form key/value sets: userGenderEventName and userAgeEventName are the keys,
     * and the constants that follow each one are its values.
     */
    @NotNull public static final String userGenderEventName = "пол";
    @NotNull public static final String userGenderEventValueMale = "мужской";
    @NotNull public static final String userGenderEventValueFemale = "женский";
    @NotNull public static final String userAgeEventName = "возраст";
    /**
     * The age buckets are: up to 18, 18 to 24, then ten-year spans from 25 through 64, and 65 and
     * older. The first two labels both mention 18.
     */
    @NotNull public static final String userAgeEventValueTo18 = "до 18";
    @NotNull public static final String userAgeEventValueFrom18To24 = "от 18 до 24";
    @NotNull public static final String userAgeEventValueFrom25To34 = "от 25 до 34";
    @NotNull public static final String userAgeEventValueFrom35To44 = "от 35 до 44";
    @NotNull public static final String userAgeEventValueFrom45To54 = "от 45 до 54";
    @NotNull public static final String userAgeEventValueFrom55To64 = "от 55 до 64";
    @NotNull public static final String userAgeEventValueFrom65 = "65 и старше";
}

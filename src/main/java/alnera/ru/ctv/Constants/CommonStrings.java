/*
 * Holds shared string constants in three groups. The first is Russian labels and platform names,
 * where each TV platform appends .tv to its base name, for example android becomes android.tv. The
 * other two are matching sets of placement ids and placement names.
 */
package alnera.ru.ctv.Constants;

/*
    Класс, хранящий в себе все стабильно повторяющиеся строковые названия
 */
public class CommonStrings {

    /**
     * These fields are static but not final, so any code can reassign them at run time, and
     * readers always see the current value rather than a copy.
     */
    public static String disableEventName = "выкл",
            enableEventName = "вкл",
            localTime = "местное",
            moscowTime = "московское",
            successEventName = "успешно",
            failureEventName = "ошибка",
            timeEventName = "время",
            closeEventName = "закрыть",
            openEventName = "открыть",
            noEventName = "нет",
            yesEventName = "да",
            regionEventName = "регион",
            qualityEventName = "качество",
            languageEventName = "язык",
            themeEventName = "тема",
            systemTheme = "системная",
            nightTheme = "темная",
            abVariantName = "АБ тесты",
            autoVideoQuality = "auto",
            lowQuality = "низкое",
            highQuality = "высокое",
            autoQuality = "авто",
            regionNotSendName = "не установлен",
            swipeSound = "свайп громкость",
            swipeBrightness = "свайп яркость",
            platform = "платформа",
            platformAndroid = "android",
            platformAptoide = "aptoide",
            platformGetApps = "getapps",
            platformHuawei = "huawei",
            platformAndroidTv = "android.tv",
            platformAptoideTv = "aptoide.tv",
            platformGetAppsTv = "getapps.tv",
            platformHuaweiTv = "huawei.tv";

    /**
     * These are compile-time constants that are inlined into callers, so changing a value needs
     * the callers recompiled. Each id pairs with the name in the same position below, for example
     * prerollPlacementId "1" with prerollPlacementName.
     */
    public static final String unknownPlacementId = "0",
            prerollPlacementId = "1",
            postrollPlacementId = "2",
            bannerPlacementId = "3";

    public static final String unknownPlacementName = "Неизвестно",
            prerollPlacementName = "Преролл",
            postrollPlacementName = "Постролл",
            bannerPlacementName = "Баннер";
}

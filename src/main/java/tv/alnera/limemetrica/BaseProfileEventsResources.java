/*
 * Holds the Russian labels for profile and settings events: consent, language, traffic saving,
 * channel display and hiding, location and push permissions, authorization, email, VPN, time zone
 * and video-quality memory. Every label is a compile-time constant copied into the classes that
 * read it. The private constructor leaves INSTANCE as the only object.
 */
package tv.alnera.limemetrica;

import org.jetbrains.annotations.NotNull;

public final class BaseProfileEventsResources {
    /**
     * Declared final static rather than static final. Modifier order has no effect, so this is
     * still a compile-time constant like the rest.
     */
    @NotNull
    public final static String agreeName = "согласен";
    @NotNull
    public static final String disagreeName = "несогласен";
    @NotNull
    public static final String languageName = "язык";
    @NotNull
    public static final String saveTrafficName = "экономия трафика";
    @NotNull
    public static final String channelDisplayName = "отображение каналов";
    @NotNull
    public static final String locationPermissionEventName = "доступ к местоположению";
    /**
     * allowEventName and disallowEventName are distinct values, as are agreeName and disagreeName.
     * Each pair differs by a prefix, so a substring test for the shorter one also matches the
     * longer one.
     */
    @NotNull
    public static final String allowEventName = "разрешен";
    @NotNull
    public static final String disallowEventName = "запрещен";
    @NotNull
    public static final String authorizationEventName = "авторизация";
    @NotNull
    public static final String profileEventName = "Профиль";
    @NotNull
    public static final String emailName = "email";
    /**
     * tilesEventName and listEventName are separate values. listEventName is not equal to
     * BaseEpgEventsResource.epgChannelListSource, which is a longer phrase.
     */
    @NotNull
    public static final String tilesEventName = "плитка";
    @NotNull
    public static final String listEventName = "список";
    @NotNull
    public static final String hideChannelsName = "скрыть региональные каналы";
    @NotNull
    public static final String vpnName = "VPN";
    @NotNull
    public static final String userTimeZoneName = "таймзона пользователя";

    @NotNull
    public static final String pushPermissionName = "пуш";
    @NotNull
    public static final String showClosedChannelEventName = "отображение закрытых каналов";
    @NotNull
    public static final String saveVideoQualityName = "запоминать качество видео";

    @NotNull
    public static final BaseProfileEventsResources INSTANCE = new BaseProfileEventsResources();

    private BaseProfileEventsResources() {}
}

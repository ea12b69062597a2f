package tv.alnera.limemetrica;

import org.jetbrains.annotations.NotNull;

/**
 * This class contain a list of resources, which are used in event,
 * which track an authorisation on TV.
 */
public final class AuthorizationOnTvEventsResources {

    /**
     * These strings are the literal labels carried by authorisation events. Editing one changes
     * what every event using it reports.
     */
    @NotNull
    public static final String authorizationName = "Авторизация";

    @NotNull
    public static final String success = "успешно";

    @NotNull
    public static final String error = "ошибка";

    @NotNull
    public static final String email = "email";

    @NotNull
    public static final String invalideCode = "код введён не верно";

    @NotNull
    public static final String errorConnection = "соединение прервано";

    /**
     * Make shared object [AuthorizationOnTvEventsResources]
     */
    @NotNull
    public static final AuthorizationOnTvEventsResources INSTANCE = new AuthorizationOnTvEventsResources();

    /**
     * Private so that INSTANCE is the only object. All values are static, so it holds no state.
     */
    private AuthorizationOnTvEventsResources() {

    }
}

/*
 * Holds the fixed Russian-language labels used to build promo-code activation analytics events: a
 * main event name, plus key and value strings for the authorization state, the
 * login-versus-register action, the code itself and the result. All values are static constants,
 * and the private constructor leaves INSTANCE as the only instance, which carries no state of its
 * own.
 */
package tv.alnera.limemetrica;

import org.jetbrains.annotations.NotNull;

/**
 * This class contain a list of resources, which are used in events,
 * which track an activate of promo code.
 */
public final class BaseActivatePromoCodeEventsResources {

    @NotNull
    public static final String mainKey = "Активация промокода";

    @NotNull
    public static final String authActionName = "действие";

    @NotNull
    public static final String authName = "авторизация";

    @NotNull
    public static final String authYesName = "есть";

    @NotNull
    public static final String authNoName = "нет";

    @NotNull
    public static final String promoCodeName = "промокод";

    @NotNull
    public static final String result = "результат";

    @NotNull
    public static final String resultSuccess = "успешно";

    /**
     * Written with Unicode escapes and kept as a separate constant from resultSuccess, so each
     * sender chooses one of the two result labels explicitly.
     */
    @NotNull
    public static final String resultSuccessNew = "\u0443\u0441\u043f\u0435x";

    @NotNull
    public static final String resultFailure = "не успешно";

    @NotNull
    public static final String authActionLoginName = "вход";

    @NotNull
    public static final String authActionRegisterName = "регистрация";

    @NotNull
    public static final String unknownCode = "отсутствует";

    /**
     * Make shared object [BaseActivatePromoCodeEventsResources]
     */
    @NotNull
    public static final BaseActivatePromoCodeEventsResources INSTANCE = new BaseActivatePromoCodeEventsResources();

    private BaseActivatePromoCodeEventsResources() {

    }
}

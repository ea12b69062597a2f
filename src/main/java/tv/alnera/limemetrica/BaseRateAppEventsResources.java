/*
 * Holds five fixed Russian labels for app-rating events: a title, an offer step, a rating step and
 * two entry points, side bar and profile. profileName matches MetricaStringsKt.profileName
 * character for character, so the text alone does not show which holder supplied it.
 */
package tv.alnera.limemetrica;

import org.jetbrains.annotations.NotNull;

public final class BaseRateAppEventsResources {
    @NotNull public static final BaseRateAppEventsResources INSTANCE = new BaseRateAppEventsResources(); 
    private BaseRateAppEventsResources() { }

    @NotNull public static final String rateAppName = "Оценить приложение";
    @NotNull public static final String offerRateName = "предложение оценить";
    @NotNull public static final String ratingName = "оценка";
    @NotNull public static final String sideBarName = "сайдбар";
    @NotNull public static final String profileName = "профиль";
}

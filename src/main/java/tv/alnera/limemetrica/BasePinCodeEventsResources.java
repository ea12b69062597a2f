/*
 * Holds the labels for pin-code events: the event title, entering, changing and reminding, success
 * and failure, and a user-cancel value. Each is an inlined compile-time constant, and INSTANCE is
 * the sole object.
 */
package tv.alnera.limemetrica;

import org.jetbrains.annotations.NotNull;

public final class BasePinCodeEventsResources {
    @NotNull
    public static final String pinCode = "Пин-код";
    @NotNull
    public static final String inputPinCode = "ввод пин-кода";
    @NotNull
    public static final String successPinCode = "успешно";
    @NotNull
    public static final String failedPinCode = "ошибка";
    @NotNull
    public static final String changePinCode = "Изменить пин-код";
    @NotNull
    public static final String remindPinCode = "напомнить пин-код";
    /**
     * userCancel is the only value here written in Latin letters.
     */
    @NotNull
    public static final String userCancel = "user cancel ";
    @NotNull
    public static final BasePinCodeEventsResources INSTANCE = new BasePinCodeEventsResources();

    private BasePinCodeEventsResources() {}
}

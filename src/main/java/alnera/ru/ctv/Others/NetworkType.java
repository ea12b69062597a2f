/*
 * Lists the connection types, each with a display label. SendProblem puts the label of the
 * detected type into the report. The label of NONE is the four-letter text "null", not a null
 * reference.
 */
package alnera.ru.ctv.Others;

import org.jetbrains.annotations.NotNull;

public enum NetworkType {
    GSM("2G"),
    UMTS("3G"),
    LTE("4G"),
    IMT("5G"),
    WIFI("Wi-Fi"),
    NONE("null");

    @NotNull
    private final String string;

    NetworkType(String string) {
        this.string = string;
    }

    @NotNull
    public final String getString() {
        return this.string;
    }
}

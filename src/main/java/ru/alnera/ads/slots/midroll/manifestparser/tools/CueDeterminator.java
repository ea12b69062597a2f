package ru.alnera.ads.slots.midroll.manifestparser.tools;

import org.jetbrains.annotations.NotNull;

import ru.alnera.ads.slots.midroll.manifestparser.parsers.hls.enums.CueTypes;

public final class CueDeterminator {
    /**
     * Определяет cue тип по числу, переданному в {@code cueTypeNumeric}
     *
     * @param cueTypeNumeric - cue тип в тегах манифеста, представленный числом
     *
     * @return тип cue для дальнейшей работы с ним
     */
    @NotNull
    public final CueTypes getCueType(int cueTypeNumeric) {
        // FEDERAL is checked first, so if both constants ever carried the same number, FEDERAL
        // would win.
        if (cueTypeNumeric == CueTypes.FEDERAL.getCueType()) {
            return CueTypes.FEDERAL;
        } else if (cueTypeNumeric == CueTypes.REGIONAL.getCueType()) {
            return CueTypes.REGIONAL;
        } else {
            // Any number matching neither cue type maps to UNDEFINED, so the result is never null.
            return CueTypes.UNDEFINED;
        }
    }

    private CueDeterminator() {}

    @NotNull
    public static final CueDeterminator INSTANCE = new CueDeterminator();
}

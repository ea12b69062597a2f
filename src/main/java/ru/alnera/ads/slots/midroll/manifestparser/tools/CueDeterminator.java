package ru.alnera.ads.slots.midroll.manifestparser.tools;

import org.jetbrains.annotations.NotNull;

import ru.alnera.ads.slots.midroll.manifestparser.parsers.hls.enums.CueType;

public final class CueDeterminator {
    /**
     * Определяет cue тип по числу, переданному в {@code cueTypeNumeric}
     *
     * @param cueTypeNumeric - cue тип в тегах манифеста, представленный числом
     *
     * @return тип cue для дальнейшей работы с ним
     */
    @NotNull
    public static final CueType getCueType(int cueTypeNumeric) {
        // FEDERAL is checked first, so if both constants ever carried the same number, FEDERAL
        // would win.
        if (cueTypeNumeric == CueType.Federal.INSTANCE.getUniqueProgramId()) {
            return CueType.Federal.INSTANCE;
        } else if (cueTypeNumeric == CueType.Regional.INSTANCE.getUniqueProgramId()) {
            return CueType.Regional.INSTANCE;
        } else {
            // Any number matching neither cue type maps to UNDEFINED, which keeps the number, so
            // the result is never null.
            return new CueType.Undefined(cueTypeNumeric);
        }
    }

    private CueDeterminator() {}

    @NotNull
    public static final CueDeterminator INSTANCE = new CueDeterminator();
}

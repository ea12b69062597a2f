/*
 * Classifies a player manifest object by its runtime type, checking HLS before DASH and falling
 * back to UNSUPPORTED. Callers use the static method; the singleton instance holds no state.
 */
package ru.alnera.ads.slots.midroll.manifestparser.tools;

import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.hls.HlsManifest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.alnera.ads.slots.midroll.manifestparser.enums.ManifestTypes;

public final class ManifestDeterminator {

    @NotNull
    public static final ManifestTypes getManifestType(@Nullable Object manifest) {
        if (manifest instanceof HlsManifest) {
            return ManifestTypes.HLS_MANIFEST;
        } else if (manifest instanceof DashManifest) {
            return ManifestTypes.DASH_MANIFEST;
        } else {
            return ManifestTypes.UNSUPPORTED;
        }
    }

    private ManifestDeterminator() {
    }

    @NotNull
    public static final ManifestDeterminator INSTANCE = new ManifestDeterminator();
}

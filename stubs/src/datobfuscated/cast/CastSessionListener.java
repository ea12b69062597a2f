// Stand-in for the obfuscated cast helper datobfuscated.cast.CastSessionListener (no public
// coordinates): the session listener that Cast/CastLegacy attaches to its cast player. No cast
// device is reachable here, so no session ever starts; it logs the session changes.
package datobfuscated.cast;

import alnera.ru.ctv.Cast.CastLegacy;
import alnera.ru.domain.utils.LogD;
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener;

public class CastSessionListener implements SessionAvailabilityListener {
    private final CastLegacy castLegacy;

    public CastSessionListener(CastLegacy castLegacy) {
        this.castLegacy = castLegacy;
    }

    @Override
    public void onCastSessionAvailable() {
        LogD.d("chromecast", "session available for " + castLegacy);
    }

    @Override
    public void onCastSessionUnavailable() {
        LogD.d("chromecast", "session unavailable for " + castLegacy);
    }
}

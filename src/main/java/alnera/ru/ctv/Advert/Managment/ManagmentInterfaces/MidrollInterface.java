/*
 * Declares callbacks for midroll playing state, its finish and touch visibility.
 */
package alnera.ru.ctv.Advert.Managment.ManagmentInterfaces;

public interface MidrollInterface {
    void isMidrollAdsPlaying(boolean isMidrollPlaying);
    void setTouchVisibility(int value);
    void midrollAdsPlayingFinish();

}

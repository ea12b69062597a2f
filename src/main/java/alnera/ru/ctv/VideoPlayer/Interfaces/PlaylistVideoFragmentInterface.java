/*
 * Declares two callbacks: one to open an interstitial ad and one to request full-screen mode.
 */
package alnera.ru.ctv.VideoPlayer.Interfaces;

public interface PlaylistVideoFragmentInterface {
    public void openAdInterstitial();
    public void needToFullScreen();
}

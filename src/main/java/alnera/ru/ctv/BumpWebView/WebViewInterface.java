package alnera.ru.ctv.BumpWebView;

/**
 * Sound of the bump shown while a midroll runs: the player starts it with the bump and stops it
 * when the ad itself plays or the midroll ends.
 */
public interface WebViewInterface {
    void playMusic();
    void stopMusic();
}

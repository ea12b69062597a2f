package alnera.ru.ctv.VideoPlayer.Players.Subtitles;

/**
 * What SubtitlesManager reports: whether the stream offers subtitles, and the user's switch.
 */
public interface SubtitlesManagerInterface {
    void onSubtitlesAvailable();

    void onSubtitlesUnavailable();

    void onUserTurnOnSubtitles();

    void onUserTurnOffSubtitles();
}

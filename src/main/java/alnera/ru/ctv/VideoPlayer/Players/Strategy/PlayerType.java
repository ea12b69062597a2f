package alnera.ru.ctv.VideoPlayer.Players.Strategy;

// чем воспроизводится видео
public enum PlayerType {
    /**
     * Only ExoPlayer is handled; getHlsVideo throws for the other two.
     */
    ExoPlayer,
    ValvoroPlayer,
    WebView
}

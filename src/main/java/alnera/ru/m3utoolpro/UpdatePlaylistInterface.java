/*
 * Results of FTPConverter.updatePlaylist: update queued, or file had no channels.
 */
package alnera.ru.m3utoolpro;

public interface UpdatePlaylistInterface {
    void onPlaylistUpdatedSuccessfully();
    void onPlaylistUpdateFailure();
}

/*
 * Callbacks FTPConverter invokes when an import is stored or cannot be read.
 */
package alnera.ru.m3utoolpro;

public interface FTPConverterInterface {

    void onPlaylistLoadedSuccessful();
    void onReadingError();
}

/*
 * Result callback for the network downloaders, called off the caller's thread with either the
 * response text or an error message, which may be null.
 */
package alnera.ru.ctvshka.network;

public interface DownloadCallback {
    void onSuccess(String message);
    void onError(String error);
}

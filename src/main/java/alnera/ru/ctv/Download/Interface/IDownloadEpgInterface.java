/*
 * Receives the outcome of a per-channel programme-guide download: the response text together with
 * its channel id on success, a bare error signal, or the thrown exception.
 */
package alnera.ru.ctv.Download.Interface;

public interface IDownloadEpgInterface {
    void callBackDownloadSuccess(String response, String channel_id);

    void callBackDownloadError();

    void callBackDownloadException(Exception e);
}

/*
 * Receives the outcome of a download: the response text on success, a bare error signal, or the
 * thrown exception.
 */
package alnera.ru.ctv.Download.Interface;

public interface IDownloadInterface {
    void callBackDownloadSuccess(String response);

    void callBackDownloadError();

    void callBackDownloadException(Exception e);
}

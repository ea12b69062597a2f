package alnera.ru.ctv.Download.Interface;

// интерфейс - результат загрузки файла по ссылке
public interface DownloadFileInterface {
    /**
     * Reports a finished download with its file location, name and time.
     */
    void onDownloadedSuccess(String fileUrl, String name, String time);
    void onDownloadError();
}

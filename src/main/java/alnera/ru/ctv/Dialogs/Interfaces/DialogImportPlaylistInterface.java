package alnera.ru.ctv.Dialogs.Interfaces;

public interface DialogImportPlaylistInterface {
    void onImportFromDeviceButtonClicked();//from device
    void onDownloadFromUrlButtonClicked();//from url
}

package alnera.ru.ctv.Dialogs.Interfaces;

public interface DialogNamingInterface {
    void onPositiveButtonClicked(String text);//get from naming dialog
}

package alnera.ru.ctvshka.GooglePlayServices;

public interface GooglePlayServicesInterface {
    void getConnection(boolean result);
}

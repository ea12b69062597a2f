/*
 * Callback receiving whether Google Play services are available on the device.
 */
package alnera.ru.ctv.GooglePlayServices;

public interface GooglePlayServicesInterface {
    void getConnection(boolean result);
}

package alnera.ru.ctv.Menu;

/** Receives the app info for the "send e-mail" report; without it when the info request failed. */
public interface IDebugInformation {
    void getDebugInformation(String debugInformation);

    void getDebugInformation();
}

package alnera.ru.ctv.Functionaly.Interfaces;

/**
 * The outcome of sending a problem report from a TV.
 */
public interface SendProblemTVInterface {
    void onSuccess();

    void onFailure();
}

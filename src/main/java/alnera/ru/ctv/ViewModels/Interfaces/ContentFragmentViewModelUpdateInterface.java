/*
 * Declares three no-argument callbacks, onSuccess, onFailure and onNoLinks, for reporting an
 * outcome.
 */
package alnera.ru.ctv.ViewModels.Interfaces;

public interface ContentFragmentViewModelUpdateInterface {
    void onSuccess();
    void onFailure();
    void onNoLinks();
}

/*
 * Callback contract the icon adapters call with the list position of a tapped channel.
 */
package alnera.ru.ctv.Adapters.IconAdapters.Interfaces;

public interface IChangeTvInterface {
    void onTvChange(int position);

    void needToUpdateAdapter();
}

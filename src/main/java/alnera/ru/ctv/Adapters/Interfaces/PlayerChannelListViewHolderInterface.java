/*
 * Callback that PlayerChannelListViewHolder fires with the tapped row's bound position.
 */
package alnera.ru.ctv.Adapters.Interfaces;

public interface PlayerChannelListViewHolderInterface {
    void onItemSelected(int itemIndex);
}

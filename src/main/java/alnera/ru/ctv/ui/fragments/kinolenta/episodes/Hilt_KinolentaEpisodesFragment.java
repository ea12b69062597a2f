package alnera.ru.ctv.ui.fragments.kinolenta.episodes;

import androidx.viewbinding.ViewBinding;

import alnera.ru.ctv.ui.fragments.BaseFragment;

/**
 * The base that Hilt generates for {@link KinolentaEpisodesFragment} (no processor runs here). Its
 * members are injected by the host app's Hilt component, which is not in this tree. Over
 * {@link BaseFragment} it asks, as the fragment's own base does, whether the screen is light.
 */
public abstract class Hilt_KinolentaEpisodesFragment<V extends ViewBinding> extends BaseFragment<V> {

    public abstract boolean isLightTheme();
}

package ru.welsavia.channelone.tv1player.player;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * A fragment that shows its dialogs in its own fragment manager, so they can target it.
 */
public class BaseFragment extends Fragment {

    /**
     * The activity while the fragment is added, null otherwise.
     */
    protected FragmentActivity getLifecycleActivity() {
        return isAdded() ? getActivity() : null;
    }

    /**
     * Shows the dialog in place of any dialog with the same tag. Nothing is shown once the state
     * is saved, since the dialog would be lost.
     */
    protected void showDialogSafely(DialogFragment dialog, String tag) {
        if (!isAdded() || getParentFragmentManager().isStateSaved()) {
            return;
        }
        dismissDialogIfExist(tag);
        dialog.show(getParentFragmentManager(), tag);
    }

    protected void dismissDialogIfExist(String tag) {
        if (!isAdded()) {
            return;
        }
        FragmentManager fragmentManager = getParentFragmentManager();
        Fragment dialog = fragmentManager.findFragmentByTag(tag);
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }
}

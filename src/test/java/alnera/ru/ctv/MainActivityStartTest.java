/*
 * Checks that exactly one activity answers the manifest's launcher intent and that it is
 * MainActivity. Launcher.launch() must then bring it up with the toolbar's search view, every menu
 * item id listed and a visible channel container.
 */
package alnera.ru.ctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ResolveInfo;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The program's start: the manifest's launcher intent resolves to MainActivity, which shows activity_main. */
@RunWith(AppTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void launcherIntentStartsMainActivityWithItsMainViews() throws Exception {
        List<ResolveInfo> found = Launcher.resolveLauncher();
        // Launcher.launch() starts the first match, so there must be only one.
        assertEquals(1, found.size());
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);

        ActivityController<?> controller = Launcher.launch();
        MainActivity activity = (MainActivity) controller.get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar);
        SearchView searchView = toolbar.findViewById(R.id.search_view);
        assertNotNull(searchView);
        for (int id : new int[]{R.id.menuCtvInfo, R.id.menuEstimate, R.id.menuShare, R.id.menuSendEmail,
                R.id.menuSettings, R.id.menuPrivacyPolicy, R.id.menuAds}) {
            // Each menu id must be found in the activity's view tree.
            assertNotNull(activity.findViewById(id));
        }
        View channels = activity.findViewById(R.id.all_channels_container);
        assertNotNull(channels);
        // isShown() also needs every ancestor to be visible and the view attached to a window.
        assertTrue(channels.isShown());
        // This class has no after-hook, so the activity is torn down here.
        controller.pause().stop().destroy();
    }
}

/*
 * The wait, the text walk and the image are tuned by two system properties: screen.wait.ms sets
 * the loading time (8000 ms by default) and screen.png sets the output path. Only visible views
 * with non-empty text are printed, each text once, in the order the walk first meets it.
 */
package alnera.ru.ctv.run;

import alnera.ru.ctv.AppTestRunner;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

import alnera.ru.ctv.Launcher;
import stubs.server.AppServer;

/**
 * The README's start command (not part of the test suite): starts the app's server from stubs/,
 * launches the activity that the manifest's launcher intent resolves to, lets it load for a few
 * seconds, prints the texts the screen shows and saves the screen as target/screen.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-mdpi")
public class ScreenRun {

    @Test
    public void run() throws Exception {
        AppServer.startOnce();
        Activity activity = Launcher.launch().get();
        String name = activity.getClass().getName();
        // Long.getLong reads screen.wait.ms, so the wait can be changed from the command line
        // without editing the code.
        long end = System.currentTimeMillis() + Long.getLong("screen.wait.ms", 8000);
        // Real sleeps between idles give network threads time to answer while the looper runs
        // whatever they post.
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        // LinkedHashSet drops repeated texts but keeps the order in which the tree walk finds
        // them.
        Set<String> texts = new LinkedHashSet<>();
        collect(root, texts);
        System.out.println("=== screen of " + name + " ===");
        for (String text : texts) {
            System.out.println(text);
        }
        // The bitmap takes the decor view's laid-out size. With the mdpi qualifier one dp is one
        // pixel, and native graphics mode lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screen.png", "target/screen.png"))) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== saved " + System.getProperty("screen.png", "target/screen.png") + " ===");
    }

    private static void collect(View view, Set<String> texts) {
        // A hidden view ends the walk for its whole subtree, since isShown is false whenever the
        // view or any ancestor is not visible.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

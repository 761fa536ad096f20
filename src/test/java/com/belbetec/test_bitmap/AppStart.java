package com.belbetec.test_bitmap;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric, its Android host here, on the videos given as
 * -Dvideos=a.mp4,b.mp4, and prints what the screen shows and the app's log (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // A fresh store and an empty cursor list must be in place before any video is added or the
        // activity starts.
        Device.register();
        Device.addVideosFromCommandLine();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what the start posted to the main looper, so the screen and log are complete before
        // printing.
        shadowOf(Looper.getMainLooper()).idle();

        // The stub AppCompatActivity makes the toolbar the platform action bar, so its title is
        // read here.
        System.out.println("Toolbar title: " + activity.getActionBar().getTitle());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu item: " + menu.getItem(i).getTitle());
        }
        Button fab = activity.findViewById(R.id.fab);
        System.out.println("Floating button: \"" + fab.getText() + "\", shown: " + fab.isShown());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("Log " + item.tag + ": " + item.msg);
        }
    }
}

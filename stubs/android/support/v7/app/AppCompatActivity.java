// Stand-in for the Android support library's AppCompatActivity, which no registry here serves:
// a plain platform Activity with only the member that MainActivity calls.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    /** Makes the toolbar this activity's action bar, so the options menu shows in it. */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}

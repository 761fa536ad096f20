// Stand-in for the Android design library's Snackbar, which no registry here serves:
// it shows its text briefly on the screen as a platform Toast, which has no action button.
package android.support.design.widget;

import android.view.View;
import android.widget.Toast;

public class Snackbar {

    /**
     * This is Toast's value; the library's Snackbar.LENGTH_LONG is 0.
     */
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    private final Toast toast;

    private Snackbar(Toast toast) {
        this.toast = toast;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(Toast.makeText(view.getContext(), text, duration));
    }

    /** The action is not shown: a Toast has no button. */
    public Snackbar setAction(CharSequence text, View.OnClickListener listener) {
        return this;
    }

    public void show() {
        toast.show();
    }
}

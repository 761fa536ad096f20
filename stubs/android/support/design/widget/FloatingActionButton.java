// Stand-in for the Android design library's FloatingActionButton, which no registry here serves:
// a plain platform button that a layout can inflate; the layout gives its round background.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Extends Button, unlike the library's class, which is an ImageButton.
 */
public class FloatingActionButton extends Button {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

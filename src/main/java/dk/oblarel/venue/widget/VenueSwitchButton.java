/*
 * A SwitchCompat subclass whose constructors only pass their arguments to the parent, so it
 * behaves exactly like SwitchCompat.
 */
package dk.oblarel.venue.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class VenueSwitchButton extends SwitchCompat {

    public VenueSwitchButton(Context context) {
        super(context);
    }

    public VenueSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VenueSwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

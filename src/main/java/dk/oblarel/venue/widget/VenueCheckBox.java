/*
 * A compat check box whose constructors pass straight to the parent; unlike VenueButton, it
 * applies no custom font from its attributes.
 */
package dk.oblarel.venue.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class VenueCheckBox extends AppCompatCheckBox {

    public VenueCheckBox(Context context) {
        super(context);
    }

    public VenueCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VenueCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

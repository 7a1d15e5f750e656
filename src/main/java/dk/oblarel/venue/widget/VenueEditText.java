/*
 * Text field whose isValid, from IValid, reports whether it holds at least one character that trim
 * does not remove.
 */
package dk.oblarel.venue.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import dk.oblarel.venue.mvp.views.interfaces.IValid;

/**
 * The app's text field. It is valid when it holds text other than blanks.
 */
public class VenueEditText extends AppCompatEditText implements IValid {

    public VenueEditText(Context context) {
        super(context);
    }

    public VenueEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VenueEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isValid() {
        // A null text is invalid; e.g. "   " trims to length 0 and is invalid, while " a " is
        // valid.
        return getText() != null && getText().toString().trim().length() > 0;
    }
}

/*
 * A TextInputLayout subclass whose attribute-taking constructors call an empty init, while the
 * context-only constructor skips it.
 */
package dk.oblarel.venue.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

public class VenueTextInputLayout extends TextInputLayout {

    public VenueTextInputLayout(Context context) {
        super(context);
    }

    public VenueTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VenueTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Any setup added here would run only for layouts built with an AttributeSet.
     */
    void init(Context context, AttributeSet attrs) {
    }

}

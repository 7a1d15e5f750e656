/*
 * A compat button that, when built from XML, applies the font chosen in its attributes.
 */
package dk.oblarel.venue.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class VenueButton extends AppCompatButton {

    /**
     * Built from code there are no attributes, so no custom font is applied here; call
     * CustomFont.setFont directly instead.
     */
    public VenueButton(Context context) {
        super(context);
    }

    public VenueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VenueButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    void init (Context context, AttributeSet attrs)
    {
        CustomFont.setFont(context, attrs, this);
    }
}

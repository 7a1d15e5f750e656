/*
 * A Toolbar subclass whose constructors just delegate to the parent, so it adds no behaviour.
 */
package dk.oblarel.venue.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

public class VenueToolBar extends Toolbar {

    public VenueToolBar(Context context) {
        super(context);
    }

    public VenueToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VenueToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}

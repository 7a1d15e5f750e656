/*
 * Image view that adds nothing to AppCompatImageView; each constructor passes its arguments
 * straight to the matching base constructor.
 */
package dk.oblarel.venue.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The app's image view. It only passes its arguments to AppCompatImageView.
 */
public class VenueImageView extends AppCompatImageView {

    public VenueImageView(Context context) {
        super(context);
    }

    public VenueImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VenueImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

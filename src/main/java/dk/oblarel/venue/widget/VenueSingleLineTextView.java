package dk.oblarel.venue.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A VenueTextView that keeps its text on one line and ends it with an ellipsis when it is too long.
 */
public class VenueSingleLineTextView extends VenueTextView {

    public VenueSingleLineTextView(Context context) {
        super(context);
        // This runs after super, so it overrides singleLine and ellipsize from the layout's
        // attributes.
        setSingleLine();
    }

    public VenueSingleLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
    }

    public VenueSingleLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine();
    }

    /**
     * Only this no-argument form adds the ellipsis; setSingleLine(boolean) does not.
     */
    @Override
    public void setSingleLine() {
        super.setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }
}

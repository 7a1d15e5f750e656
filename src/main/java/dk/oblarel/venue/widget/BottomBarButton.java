/*
 * A tab button for the bottom bar: an image-with-indicator view styled as a bottom-bar item, sized
 * to share its row equally with the other buttons, and showing the icon from its tab
 * configuration.
 */
package dk.oblarel.venue.widget;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.venueapi.config.TabConfiguration;

public class BottomBarButton extends ImageViewWithIndicator {

    private TabConfiguration mTabConfiguration;

    public BottomBarButton(Context context, TabConfiguration tabConfiguration) {
        super(new ContextThemeWrapper(context, R.style.BottomBarButtonItem), null, 0);
        mTabConfiguration = tabConfiguration;
        init();
    }

    private void init() {
        // A width of 0 with weight 1 gives each button an equal share of the parent LinearLayout's
        // width.
        setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        getImageView().setImageResource(mTabConfiguration.getIconDrawable());
    }
}

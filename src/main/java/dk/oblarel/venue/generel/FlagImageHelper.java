package dk.oblarel.venue.generel;

import android.content.Context;
import android.view.ViewGroup;

import dk.oblarel.venue.models.venueapi.config.ClubConfiguration;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;
import dk.oblarel.venue.widget.VenueImageView;

/**
 * Colours a list item's flag (its base and the triangle at its end) in the selected club's
 * primary colour.
 */
public final class FlagImageHelper
{
    /**
     * Static helper only, so it cannot be instantiated.
     */
    private FlagImageHelper()
    {
    }

    public static void setFlagColor(Context context, ViewGroup flagBase, VenueImageView flagTriangle)
    {
        ClubConfiguration club = ClubConfigurationService.Companion.getSelectedClub(context);
        // One colour is used for both parts: the base gets it as a background and the triangle as
        // a tint. This keeps the flag one colour.
        int color = club.getPrimaryColorAsColor();
        flagBase.setBackgroundColor(color);
        flagTriangle.setColorFilter(color);
    }
}

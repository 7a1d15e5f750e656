/*
 * Binds one customer's group of season cards to a list row. The constructor looks up the row's
 * views, puts a ticket icon on a flag tinted by FlagImageHelper, then binds the item through the
 * setData chain. Every setData overload ends in the four-argument one, which counts the cards,
 * switches the heading between the normal and the borrowed title, shows the selected club's season
 * card image and installs a click handler. The action type given to the constructor is kept in a
 * field, so later rebinds through the shorter overloads reuse it.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import dk.oblarel.venue.R;
import dk.oblarel.venue.generel.FlagImageHelper;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.venueapi.CustomerSeasonCards;
import dk.oblarel.venue.models.venueapi.SeasonCard;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;
import dk.oblarel.venue.widget.VenueImageView;
import dk.oblarel.venue.widget.VenueTextView;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CustomerSeasonCardViewHolder extends BaseViewHolder<CustomerSeasonCards> {

    // UI references
    private VenueTextView    mHeadingText;
    private VenueTextView    mBodyText;
    private VenueImageView   mBackgroundImage;
    private View             mFlagContainer;
    private View             mFadedImageBackground;
    private VenueImageView   mFlagImage;
    /**
     * Action type forwarded by the three-argument setData; it is null until the constructor
     * assigns it.
     */
    private String           mActionType;

    public CustomerSeasonCardViewHolder(View view, CustomerSeasonCards item, String actionType, OnClickListener listener) {
        super(view);
        mHeadingText = mView.findViewById(R.id.headingText);
        mBodyText = mView.findViewById(R.id.bodyText);
        mBackgroundImage = mView.findViewById(R.id.backgroundImage);
        mFlagContainer = mView.findViewById(R.id.flagContainer);
        mFadedImageBackground = mView.findViewById(R.id.imageFadeOverlay);
        mFlagImage = mFlagContainer.findViewById(R.id.flagImageView);

        mFlagImage.setImageResource(R.drawable.ic_main_ticket);
        ViewGroup flagBase = mFlagContainer.findViewById(R.id.flagBase);
        VenueImageView triangle = mFlagContainer.findViewById(R.id.flagTriangle);
        FlagImageHelper.setFlagColor(view.getContext(), flagBase, triangle);

        // Assigned before the first setData call because that call reads this field through the
        // three-argument overload; swapping the two lines would bind the first click with a null
        // action type.
        mActionType = actionType;

        setData(view.getContext(), item, listener);
    }

    @Override
    public void setData(Context context, CustomerSeasonCards item) {
        setData(context, item, null);
    }

    public void setData(Context context, CustomerSeasonCards item, final OnClickListener onClickListener) {
        setData(context, item, onClickListener, mActionType);
    }


    /**
     * Counts cards whose viewableBy list is null or empty. Together with getLentSeasonCardCount,
     * every card falls into exactly one of the two counts, so the two sums add up to the total
     * card count.
     */
    private int getNormalSeasonCardCount(List<CustomerSeasonCards> seasonCards) {
        int normalCount = 0;
        for (CustomerSeasonCards customerSeasonCards : seasonCards) {
            for (SeasonCard seasonCard : customerSeasonCards.getSeasoncards()) {
                if(seasonCard.getViewableBy() == null || (seasonCard.getViewableBy().size()==0)) {
                    normalCount++;
                }
            }
        }

        return normalCount;
    }

    private boolean containsNormalSeasonCards(List<CustomerSeasonCards> seasonCards) {
        return getNormalSeasonCardCount(seasonCards) > 0;
    }

    /**
     * Counts cards whose viewableBy list holds at least one entry; a group of three cards where
     * one has a single viewableBy entry gives 1.
     */
    private int getLentSeasonCardCount(List<CustomerSeasonCards> seasonCards) {
        int lentCount = 0;
        for (CustomerSeasonCards customerSeasonCards : seasonCards) {
            for (SeasonCard seasonCard : customerSeasonCards.getSeasoncards()) {
                if(seasonCard.getViewableBy() != null && seasonCard.getViewableBy().size()>0) {
                    lentCount++;
                }
            }
        }

        return lentCount;
    }

    private boolean containsLentSeasonCards(List<CustomerSeasonCards> seasonCards) {
        return getLentSeasonCardCount(seasonCards) > 0;
    }


    public void setData(Context context, CustomerSeasonCards item, final OnClickListener onClickListener, String actionType) {

        if (item == null) return;

        final CustomerSeasonCards customerSeasonCards = item;
        final String itemActionType = actionType;

        // The heading starts with the number of cards in this group, so three cards give "3 X "
        // followed by the title label.
        String name = item.getSeasoncards().size() + " X ";
        // Only this item is checked, wrapped as a one-element list; one lent card is enough to
        // show the fade overlay and the borrowed title for the whole row.
        if(containsLentSeasonCards(Collections.singletonList(item))) {
            mFadedImageBackground.setVisibility(View.VISIBLE);
            name = name + context.getString(R.string.label_seasoncard_title_borrowed);
        } else {
            mFadedImageBackground.setVisibility(View.GONE);
            name = name + context.getString(R.string.label_seasoncard_title);
        }


        if (mHeadingText != null) {
            mHeadingText.setText(name);
        }

        if (mBodyText != null) {
            mBodyText.setText(item.getName());
        }

        if (mBackgroundImage != null) {
            // The image comes from the selected club's configuration, not from the item, so every
            // season card row shows the same picture.
            Picasso.get().load(ClubConfigurationService.Companion.getSelectedClub(context).getSeasonCardImage())
                    .into(mBackgroundImage);
        }

        // Each bind replaces the previous click handler, and the id and action type are captured
        // now, so a click reports the item bound last.
        mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    Onclick onclick = new Onclick(customerSeasonCards.getId(), itemActionType);
                    onClickListener.onClick(onclick);
                }
            }
        });
    }
}

/*
 * Binds an event to a list row: the title in upper case, the venue, the start time formatted by
 * DateUtil, and a background image loaded through ImageLoadHelper. A click sends an Onclick with
 * the event id, the "CALL_TICKETFLOW" action and the event URL, plus transition data.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.venueapi.Event;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.utils.DateUtil;
import dk.oblarel.venue.utils.ImageLoadHelper;
import dk.oblarel.venue.widget.VenueSingleLineTextView;
import dk.oblarel.venue.widget.VenueTextView;

public class EventViewHolder extends BaseViewHolder<Event> {
    private VenueSingleLineTextView mTitleView;
    private VenueTextView           mStadiumView;
    private VenueTextView           mStartTimeView;
    private ImageView mBackgroundImage;

    public EventViewHolder(View view, Event item, final OnClickListener onClickListener) {
        super(view);
        mTitleView = mView.findViewById(R.id.titleText);
        mStadiumView = mView.findViewById(R.id.stadiumText);
        mStartTimeView = mView.findViewById(R.id.starttimeText);
        mBackgroundImage = view.findViewById(R.id.backgroundImage);

        setData(view.getContext(), item,onClickListener);
    }

    @Override
    public void setData(Context context, Event item) {
        // Binds without a listener, so clicks on the row do nothing after this call.
        setData(context,item, null);
    }

    public void setData(Context context, final Event item, final OnClickListener onClickListener) {
        mTitleView.setText(item.getTitle().toUpperCase());
        mStadiumView.setText(item.getVenue());

        String fullDateTime = DateUtil.getLongFormattedDateTime(item.getStartTime());

        mStartTimeView.setText(fullDateTime);

        ImageLoadHelper.load(context,mBackgroundImage, item.getBackgroundImage());

        mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    Onclick onclick = new Onclick(item.getId(), "CALL_TICKETFLOW", item.getUrl());
                    // The title is upper-cased exactly as in mTitleView, so the transition title
                    // matches the text on screen; the background view itself is handed over along
                    // with its image path.
                    onclick.setTransitionTitle(item.getTitle().toUpperCase());
                    onclick.setTransitionImagePath(item.getBackgroundImage());
                    onclick.setTransitionImageView(mBackgroundImage);
                    onClickListener.onClick(onclick);
                }
            }
        });
    }
}

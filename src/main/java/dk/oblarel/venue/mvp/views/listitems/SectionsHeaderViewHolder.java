/*
 * Shows a section header's title and reports taps on it as a request to open the ticket flow for
 * that section's id. The three-argument constructor finds the header text view and binds the data.
 * setData sets the text and replaces any earlier click listener.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.view.View;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.datamodels.SectionHeader;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.widget.VenueTextView;

/**
 * Section header listview holder
 */
public class SectionsHeaderViewHolder extends BaseViewHolder<SectionHeader> {

    // Text views
    private VenueTextView mHeaderText;

    public SectionsHeaderViewHolder(View itemView) {
        super(itemView);
    }

    public SectionsHeaderViewHolder(View itemView, SectionHeader sectionHeader, OnClickListener callback) {
        super(itemView);
        // Only this constructor assigns mHeaderText, so setData depends on a holder built this
        // way.
        mHeaderText = mView.findViewById(R.id.headerText);
        setData(itemView.getContext(), sectionHeader, callback);
    }

    @Override
    public void setData(Context context, SectionHeader item) {
        // Without a callback, taps on the header are ignored.
        setData(context, item, null);
    }

    public void setData(Context context, final SectionHeader item, final OnClickListener callback) {
        mHeaderText.setText(item.getTitle());
        this.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Sends only the id and the action. No url or transition data is attached.
                    callback.onClick(new Onclick(item.getId(), "CALL_TICKETFLOW"));
                }
            }
        });
    }
}

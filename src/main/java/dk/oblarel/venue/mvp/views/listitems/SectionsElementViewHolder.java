/*
 * Shows a single section element as a line of title text. The three-argument constructor finds the
 * text view and binds the element. setData sets the title and gives the row a click listener with
 * an empty body. The callback parameter is accepted but not used.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.view.View;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.datamodels.SectionElement;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.widget.VenueTextView;

public class SectionsElementViewHolder extends BaseViewHolder<SectionElement> {

    /**
     * Only the three-argument constructor assigns this, so setData depends on a holder built that
     * way.
     */
    private VenueTextView mElementText;

    public SectionsElementViewHolder(View itemView) {
        super(itemView);
    }

    public SectionsElementViewHolder(View itemView, SectionElement elementSellable, OnClickListener callback) {
        super(itemView);
        mElementText = mView.findViewById(R.id.elementText);
        setData(itemView.getContext(), elementSellable, callback);
    }

    @Override
    public void setData(Context context, SectionElement item) {
        setData(context, item, null);
    }

    public void setData(final Context context, final SectionElement item, final OnClickListener callback) {
        mElementText.setText(item.getTitle());
        // Click listener, clicks are consumed without action
        this.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}

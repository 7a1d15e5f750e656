/*
 * Renders one seat collection as a drop-down of its seat elements and reports each selection to a
 * callback. The three-argument constructor finds the spinner and binds the data. setData builds a
 * fresh ArrayAdapter from the collection's elements and installs a selection listener. That
 * listener wraps the selected position and text in an Onclick for the callback.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.datamodels.SeatCollection;
import dk.oblarel.venue.models.datamodels.SeatElement;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.widget.VenueSpinner;

import timber.log.Timber;

public class SeatElementViewHolder extends BaseViewHolder<SeatCollection> {

    /**
     * Only the three-argument constructor assigns this, so setData depends on a holder built that
     * way.
     */
    private VenueSpinner mTicketSeatCollectionSpinner;

    public SeatElementViewHolder(View itemView) {
        super(itemView);
    }

    public SeatElementViewHolder(View itemView, SeatCollection elementSellable, OnClickListener callback) {
        super(itemView);
        mTicketSeatCollectionSpinner = mView.findViewById(R.id.ticketSeatCollectionSpinner);
        setData(itemView.getContext(), elementSellable, callback);
    }

    @Override
    public void setData(Context context, SeatCollection item) {
        // Without a callback, selections are logged but not reported.
        setData(context, item, null);
    }

    public void setData(final Context context, final SeatCollection item, final OnClickListener callback) {
        // Seat element spinner
        ArrayAdapter<SeatElement> dataAdapterSellableOptions = new ArrayAdapter<>(context, R.layout.venuespinner_item, item.getElements());
        mTicketSeatCollectionSpinner.setAdapter(dataAdapterSellableOptions);
        mTicketSeatCollectionSpinner.setOnItemSelectedListener(new VenueSpinner.OnItemSelectedListener() {
            @Override
            public void onSelected(int position, String elementText) {
                Timber.d("setOnItemSelectedListener");
                if (callback != null) {
                    // Reports the selection by index and display text. It does not pass the
                    // SeatElement object.
                    callback.onClick(new Onclick(position, elementText));
                }
            }
        });
    }
}

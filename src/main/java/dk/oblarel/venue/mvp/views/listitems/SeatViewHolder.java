/*
 * Shows a ticket's seat collections as a vertical stack of drop-down rows inside a nested
 * RecyclerView. setData installs a linear layout manager and a new RecyclerViewMergeAdapter. It
 * then builds a SeatElementViewHolder for each seat collection and appends its view to the
 * adapter. A selection in any row reaches the outer callback through a small forwarding listener.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.datamodels.SeatCollection;
import dk.oblarel.venue.models.datamodels.Ticket;
import dk.oblarel.venue.mvp.views.adapters.RecyclerViewMergeAdapter;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;

public class SeatViewHolder extends BaseViewHolder<Ticket> {

    /**
     * setData replaces this adapter, so the initial instance only matters until the first bind.
     */
    protected RecyclerViewMergeAdapter mMergeAdapter = new RecyclerViewMergeAdapter();
    protected RecyclerView mRecyclerView;

    public SeatViewHolder(View itemView) {
        super(itemView);
        mRecyclerView = mView.findViewById(R.id.list);
    }

    public SeatViewHolder(View itemView, Ticket itemData, OnClickListener callback) {
        super(itemView);
        mRecyclerView = mView.findViewById(R.id.list);
        setData(itemView.getContext(), itemData, callback);
    }

    @Override
    public void setData(Context context, Ticket item) {
        // Without a callback, selections in the child rows are dropped by the forwarding listener.
        setData(context, item, null);
    }

    public void setData(final Context context, Ticket itemData, final OnClickListener callback) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // A new adapter on each bind stops rows from a previously bound ticket from staying in the
        // list.
        mMergeAdapter = new RecyclerViewMergeAdapter();
        mRecyclerView.setAdapter(mMergeAdapter);
        // Turning off nested scrolling lets the inner list move with the outer scroll instead of
        // taking the gesture itself.
        mRecyclerView.setNestedScrollingEnabled(false);


        // Builds one spinner row per seat collection. Each call fills a fresh mMergeAdapter.
        for (SeatCollection collection : itemData.getSeatCollections()) {
            LayoutInflater li = LayoutInflater.from(context);
            // Inflating with a null parent means the root layout parameters in the XML are not
            // applied.
            View view = li.inflate(R.layout.listitem_ticketflow_seats_selector, null);
            // Each child gets a non-null listener, which forwards to the outer callback only when
            // one was given.
            SeatElementViewHolder singleSeatElement = new SeatElementViewHolder(view, collection, new OnClickListener() {
                @Override
                public void onClick(Onclick clicked) {
                    if (callback != null) {
                        callback.onClick(clicked);
                    }
                }
            });
            mMergeAdapter.addView(singleSeatElement.getView());
        }
    }
}

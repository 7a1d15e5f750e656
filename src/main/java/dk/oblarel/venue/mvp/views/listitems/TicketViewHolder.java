/*
 * Shows a ticket as a nested vertical list with one ticket type row per TicketType, merged into
 * one RecyclerViewMergeAdapter. Each bind builds a new adapter, inflates a row view for every
 * ticket type and appends it in list order. Quantity selections from any row are forwarded
 * unchanged to the callback given to setData, or dropped when it is null.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.datamodels.Ticket;
import dk.oblarel.venue.models.datamodels.TicketType;
import dk.oblarel.venue.mvp.views.adapters.RecyclerViewMergeAdapter;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;

public class TicketViewHolder extends BaseViewHolder<Ticket> {
	protected RecyclerView mRecyclerView;
	protected RecyclerViewMergeAdapter mMergeAdapter = new RecyclerViewMergeAdapter();

	public TicketViewHolder(View view) {
		super(view);
		mRecyclerView = mView.findViewById(R.id.list);
	}

	public TicketViewHolder(View view, Ticket viewItem, OnClickListener callback) {
		super(view);
		mRecyclerView = mView.findViewById(R.id.list);
		setData(view.getContext(), viewItem, callback);
	}

	@Override
	public void setData(Context context, Ticket viewItem) {
		setData(context, viewItem, null);
	}

	public void setData(Context context, Ticket viewItem, OnClickListener callback) {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		// Replacing the adapter on every bind discards the rows added for the previously bound
		// ticket.
		mMergeAdapter = new RecyclerViewMergeAdapter();
		mRecyclerView.setAdapter(mMergeAdapter);
		// The inner list is laid out inside an outer scrolling list, so it does not scroll on its
		// own.
		mRecyclerView.setNestedScrollingEnabled(false);

		for (TicketType ticketType : viewItem.getTicketTypes()) {

			// Each row is inflated without a parent and only its view is kept, via the merge
			// adapter; the holder object itself is not stored.
			TicketTypeViewHolder holder = new TicketTypeViewHolder(
					LayoutInflater.from(context).inflate(R.layout.listitem_ticketflow_ticket_type, null),
					ticketType, new OnClickListener() {
				@Override
				public void onClick(Onclick object) {
					if (callback != null) {
						callback.onClick(object);
					}
				}
			});

			// Rows appear in the same order as getTicketTypes returns them.
			mMergeAdapter.addView(holder.getView());
		}
	}
}

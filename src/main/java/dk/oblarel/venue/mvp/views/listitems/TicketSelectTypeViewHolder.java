/*
 * Shows a spinner of TicketType values and remembers which one the user picked. setData installs
 * an ArrayAdapter over the given list and then registers the selection listener, which maps each
 * spinner position back into that same list, so list order and spinner positions must match.
 * Selections update getSelected and are forwarded to the callback when one is given.
 * setSpinnerItemIndex and setSpinnerItemById move the selection from code.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.datamodels.TicketType;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.widget.VenueSpinner;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class TicketSelectTypeViewHolder extends BaseViewHolder<List<TicketType>> {
	private List<TicketType> mTicketTypes = new ArrayList<>();
	private TicketType mSelectedTicketType;

	private VenueSpinner mTicketTypeSpinner;

	private int mPreSelectedIndex;

	public TicketSelectTypeViewHolder(View view) {
		super(view);
	}

	public TicketSelectTypeViewHolder(View view, List<TicketType> viewItem, OnSelectedListener<TicketType> callback) {
		super(view);

		mTicketTypeSpinner = mView.findViewById(R.id.productTypeSpinner);

		setData(view.getContext(), viewItem, callback);
	}

	@Override
	public void setData(Context context, List<TicketType> viewItem) {
		setData(context, viewItem, null);
	}

	public void setData(Context context, List<TicketType> viewItem, OnSelectedListener<TicketType> callback) {
		mTicketTypes = viewItem;

		// ArrayAdapter shows each TicketType through its toString value in the venuespinner_item
		// layout.
		ArrayAdapter<TicketType> adapter = new ArrayAdapter(context, R.layout.venuespinner_item, mTicketTypes);
		mTicketTypeSpinner.setAdapter(adapter);

		// Only a positive stored index is applied; zero leaves the spinner's own initial selection
		// in place.
		if (mPreSelectedIndex > 0) {
			mTicketTypeSpinner.setSelection(mPreSelectedIndex);
		}

		setOnClickListener(callback);
	}

	public void setSpinnerEnabled(boolean enabled) {
		mTicketTypeSpinner.setEnabled(enabled);
	}

	public void setSpinnerItemIndex(int index) {
		mTicketTypeSpinner.setSelection(index);
	}

	/**
	 * Linear scan where the first id match wins; for ids [5, 8, 9] and id 8 the spinner moves to
	 * index 1, and an id with no match leaves the selection unchanged.
	 */
	public void setSpinnerItemById(int id) {
		int i = 0;
		for (TicketType ticketType : mTicketTypes) {
			if (ticketType.getId() == id) {
				mTicketTypeSpinner.setSelection(i);
				break;
			}
			++i;
		}
	}

	/**
	 * Null until the spinner has reported a selection through the listener set in
	 * setOnClickListener.
	 */
	public TicketType getSelected() {
		return mSelectedTicketType;
	}

	/**
	 * Replaces any earlier selection listener on the spinner.
	 */
	public void setOnClickListener(final OnSelectedListener<TicketType> callback) {
		mTicketTypeSpinner.setOnItemSelectedListener(new VenueSpinner.OnItemSelectedListener() {
			@Override
			public void onSelected(int position, String text) {
				// The spinner position is used directly as an index into the list bound in
				// setData.
				mSelectedTicketType = mTicketTypes.get(position);

				Timber.d("TicketSelectTypeViewHolder.onSelected(" + position + ", " + text + ") " + mSelectedTicketType.getName());
				if (callback != null) {
					callback.onSelected(mSelectedTicketType);
				}
			}
		});
	}
}

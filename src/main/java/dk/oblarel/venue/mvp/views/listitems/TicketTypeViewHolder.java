/*
 * Renders one ticket type row: its name, its price formatted as currency, and a quantity spinner.
 * Each spinner selection is passed to the callback as an Onclick holding the spinner position and
 * its text. The row never stores the chosen quantity itself; the callback receiver has to track
 * it.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.datamodels.TicketType;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.utils.NumberConverter;
import dk.oblarel.venue.widget.VenueSpinner;
import dk.oblarel.venue.widget.VenueTextView;

public class TicketTypeViewHolder extends BaseViewHolder<TicketType> {
	private VenueTextView mTicketTypeName;
	private VenueTextView mTicketTypePrice;
	private VenueSpinner mTicketTypeSpinner;

	public TicketTypeViewHolder(View view) {
		super(view);
	}

	public TicketTypeViewHolder(View view, TicketType viewItem, OnClickListener callback) {
		super(view);

		mTicketTypeName = mView.findViewById(R.id.ticketTypeName);
		mTicketTypePrice = mView.findViewById(R.id.ticketTypePrice);
		mTicketTypeSpinner = mView.findViewById(R.id.ticketTypeSpinner);

		setData(view.getContext(), viewItem, callback);
	}

	@Override
	public void setData(Context context, TicketType viewItem) {
		setData(context, viewItem, null);
	}

	public void setData(Context context, TicketType viewItem, final OnClickListener callback) {
		mTicketTypeName.setText(viewItem.getName());

		// A NumberConverter is fetched on each bind with the code from getCurrencyCode and turns
		// the raw price into display text.
		NumberConverter numberConverter = NumberConverter.getInstance(context, NumberConverter.getCurrencyCode());
		mTicketTypePrice.setText(numberConverter.getCurrency(viewItem.getPrice()));

		// With a null callback, selections are silently ignored.
		mTicketTypeSpinner.setOnItemSelectedListener(new VenueSpinner.OnItemSelectedListener() {
			@Override
			public void onSelected(int position, String text) {
				if (callback != null) {
					callback.onClick(new Onclick(position, text));
				}
			}
		});

		// Position 0 is the non-numeric first entry and positions 1 to 9 carry matching digits, so
		// selecting position 3 sends Onclick(3, "3").
		ArrayAdapter<String> adapter = new ArrayAdapter(context, R.layout.venuespinner_item,
				new String[] {"Vælg", "1", "2", "3", "4", "5", "6", "7", "8", "9"});
		mTicketTypeSpinner.setAdapter(adapter);
	}
}

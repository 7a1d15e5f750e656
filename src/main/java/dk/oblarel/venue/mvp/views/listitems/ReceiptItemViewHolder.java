/*
 * Shows one receipt line, with its product name, quantity and price. It is filled once, from the
 * constructor. The line named "TOTAL" gets no quantity text. Each view is written only if it was
 * found in the layout, and a null item leaves the row untouched.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.view.View;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.venueapi.Sellable;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.utils.NumberConverter;
import dk.oblarel.venue.widget.VenueTextView;

/**
 * Receipt item
 */
public class ReceiptItemViewHolder extends BaseViewHolder<Sellable> {
    // Text views
    private VenueTextView mProductName = mView.findViewById(R.id.productName);
    private VenueTextView mProductAmount = mView.findViewById(R.id.productAmount);
    private VenueTextView mPrice = mView.findViewById(R.id.priceAmount);

    public ReceiptItemViewHolder(View itemView, Sellable item) {
        super(itemView);
        setData(itemView.getContext(), item);
    }

    @Override
    public void setData(Context context, final Sellable item) {
        if (item != null) {
            if (mProductName != null) {
                mProductName.setText(item.getName());
            }
            // The total row has no quantity. For other rows the amount is followed by the
            // text_multiply string, for example an amount of 2 followed by that string.
            if (mProductAmount != null && !"TOTAL".equals(item.getName())) {
                mProductAmount.setText(item.getAmount() + context.getString(R.string.text_multiply));
            }
            if (mPrice != null) {
                // Formats the VAT-inclusive price with a converter chosen by the item's currency
                // code.
                NumberConverter converter = NumberConverter.getInstance(context, item.getCurrencyCode());
                mPrice.setText(converter.getCurrency(item.getPriceInclVat()));
            }
        }
    }
}

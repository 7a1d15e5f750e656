/*
 * Shows one shop product with its upper-cased header, formatted price and image, and reports taps
 * as a request for the product details. The three-argument constructor looks up the views and
 * binds the item. setData reads the name and image from the item's app data and formats the
 * VAT-inclusive price with a NumberConverter for the item's currency. It then installs a click
 * listener that sends the product id to the callback.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.venueapi.Sellable;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.utils.ImageLoadHelper;
import dk.oblarel.venue.utils.NumberConverter;
import dk.oblarel.venue.widget.VenueImageView;
import dk.oblarel.venue.widget.VenueTextView;

/**
 * Sellable listview holder
 */
public class SellableViewHolder extends BaseViewHolder<Sellable> {

    // Image
    private FrameLayout mImageLayout;
    private VenueImageView mBackgroundImage;

    // Text views
    private VenueTextView mNameText;
    private VenueTextView mPriceText;

    public SellableViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The view lookups happen only here. A holder built with the one-argument constructor has null
     * views, and setData would fail on it.
     */
    public SellableViewHolder(View itemView, Sellable item, OnClickListener callback) {
        super(itemView);
        mImageLayout = itemView.findViewById(R.id.imageLayout);
        mNameText = itemView.findViewById(R.id.nameText);
        mPriceText = itemView.findViewById(R.id.priceText);
        mBackgroundImage = itemView.findViewById(R.id.backgroundImage);
        setData(itemView.getContext(), item, callback);
    }

    @Override
    public void setData(Context context, Sellable item) {
        // Without a callback, taps on the product are ignored.
        setData(context, item, null);
    }

    public void setData(Context context, final Sellable item, final OnClickListener callback) {
        // Requires getAppData() and its header to be non-null.
        mNameText.setText(item.getAppData().getHeader().toUpperCase());

        // Uses a converter for the item's own currency code, so prices in different currencies
        // format correctly within one list.
        NumberConverter converter = NumberConverter.getInstance(context, item.getCurrencyCode());
        mPriceText.setText(converter.getCurrency(item.getPriceInclVat()));

        // Load image
        ImageLoadHelper.load(context, mBackgroundImage, item.getAppData().getImage());

        this.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Sends only the id and the shop product details action, with no transition
                    // data.
                    Onclick clicked = new Onclick(item.getId(), "CALL_SHOPPRODUCTDETAILS");
                    callback.onClick(clicked);
                }
            }

        });
    }
}

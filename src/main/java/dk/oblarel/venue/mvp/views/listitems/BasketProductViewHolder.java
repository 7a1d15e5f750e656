/*
 * Binds one Sellable to a basket row: the upper-cased header, the description, the image, the
 * amount with a multiply suffix, and a price formatted in the item's currency. A click on the
 * delete button reports the item id to an optional callback as a "CALL_DETAILS" event. The
 * three-argument constructor binds at once; the one-argument constructor leaves binding to a later
 * setData call.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.view.View;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.venueapi.Sellable;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.utils.ImageLoadHelper;
import dk.oblarel.venue.utils.NumberConverter;
import dk.oblarel.venue.widget.VenueImageView;
import dk.oblarel.venue.widget.VenueTextView;

/**
 * BasketProductViewHolder. New list item just like the one defined in a .XML file.
 */
public class BasketProductViewHolder extends BaseViewHolder<Sellable> {
    /**
     * Field initializers run after the BaseViewHolder constructor returns, so mView must already
     * hold the inflated row. Any view missing from the layout leaves its field null, which the
     * checks in setData allow for.
     */
    private VenueTextView mName = mView.findViewById(R.id.productName);
    private VenueTextView mAmount = mView.findViewById(R.id.productAmount);
    private VenueTextView mPrice = mView.findViewById(R.id.productPrice);
    private VenueTextView mDescription = mView.findViewById(R.id.productDescription);
    private VenueImageView mImage = mView.findViewById(R.id.productImage);
    private VenueImageView mDelete = mView.findViewById(R.id.deleteButton);

    public BasketProductViewHolder(View itemView) {
        super(itemView);
    }

    public BasketProductViewHolder(View itemView, Sellable model, OnClickListener callback) {
        super(itemView);

        setData(itemView.getContext(), model, callback);
    }

    public void setData(Context context, Sellable item) {
        setData(context, item, null);
    }

    public void setData(Context context, Sellable item, final OnClickListener callback) {
        // A null item leaves the row untouched.
        if (item != null) {
            // Text
            if(mName!=null)
                mName.setText(item.getAppData().getHeader().toUpperCase());
            if(mDescription!=null)
                mDescription.setText(item.getAppData().getDescription());
            if(mImage!=null)
                ImageLoadHelper.load(context, mImage, item.getAppData().getImage());
            if(mAmount!=null)
                mAmount.setText(item.getAmount()+context.getString(R.string.text_multiply));
            if(mPrice!=null)
                mPrice.setText(NumberConverter.getInstance(context,item.getCurrencyCode()).getCurrency(item.getPriceInclVat()));
            // Unlike the other views, the delete button has no null check, so the layout must
            // contain deleteButton. Each bind replaces the previous listener.
            mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(callback!=null)
                        callback.onClick(new Onclick(item.getId(),"CALL_DETAILS"));
                }
            });
        }
    }
}

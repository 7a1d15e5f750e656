/*
 * Shows a product the customer owns as a row with a quantity-and-name heading and a background
 * image. One constructor also adds a flag with the shop icon, coloured for the selected club.
 * setData binds the text and image and makes a click report the product id with an action type to
 * the callback. That type is "CALL_REDEEMFLOW" unless the four-argument constructor or overload
 * supplies another.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import dk.oblarel.venue.R;
import dk.oblarel.venue.generel.FlagImageHelper;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.venueapi.Product;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;
import dk.oblarel.venue.utils.ImageLoadHelper;
import dk.oblarel.venue.widget.VenueImageView;
import dk.oblarel.venue.widget.VenueSingleLineTextView;
import dk.oblarel.venue.widget.VenueTextView;

public class CustomerProductViewHolder extends BaseViewHolder<Product> {
    /**
     * Looked up in field initializers, which run after the base constructor sets mView, so every
     * constructor has these views.
     */
    private VenueSingleLineTextView mHeadingText = mView.findViewById(R.id.headingText);
    private VenueImageView mBackgroundImage = mView.findViewById(R.id.backgroundImage);
    private VenueImageView mFlagImage;
    private View mFlagContainer;
    private VenueTextView mFlagText;

    /**
     * Only this constructor prepares the flag; the four-argument constructor leaves the flag
     * fields null.
     */
    public CustomerProductViewHolder(View itemView, Product model, OnClickListener callback) {
        super(itemView);

        mFlagContainer = mView.findViewById(R.id.flagContainer);
        mFlagImage = mFlagContainer.findViewById(R.id.flagImageView);
        mFlagImage.setImageResource(R.drawable.ic_main_shop);
        ViewGroup mFlagBase =mFlagContainer.findViewById(R.id.flagBase);
        VenueImageView flagTriangle =mFlagContainer.findViewById(R.id.flagTriangle);
        FlagImageHelper.setFlagColor(itemView.getContext(), mFlagBase,flagTriangle);
        mFlagText = mFlagContainer.findViewById(R.id.flagTextCountdown);
        mFlagText.setBackgroundColor(ClubConfigurationService.Companion.getSelectedClub(itemView.getContext()).getPrimaryColorAsColor());

        setData(itemView.getContext(), model, callback, "CALL_REDEEMFLOW");
    }

    public CustomerProductViewHolder(View itemView, Product model, OnClickListener callback, final String itemActionType) {
        super(itemView);
        setData(itemView.getContext(), model, callback, itemActionType);
    }

    public void setData(Context context, Product item) {
        setData(context, item, null);
    }

    public void setData(Context context, Product item, final OnClickListener callback) {
        setData(context, item, callback, "CALL_REDEEMFLOW");

    }

    public void setData(Context context, final Product item, final OnClickListener callback, final String itemActionType) {
        // A null product leaves the row unchanged, including any earlier click listener.
        if (item != null) {
            if(mHeadingText!=null) {
                // For example, quantity 3 and name "Cap" show "3 X CAP". A heading with no name is
                // hidden.
                mHeadingText.setText(item.getQuantity()+" X "+(item.getProductName() != null ? item.getProductName().toUpperCase() : ""));
                mHeadingText.setVisibility(!TextUtils.isEmpty(item.getProductName())? View.VISIBLE : View.GONE);
            }

            if(mBackgroundImage!=null)
                ImageLoadHelper.load(context, mBackgroundImage, item.getBackgroundImage());

            // The action type is captured at each bind, so a rebind can send clicks to a different
            // flow.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        Onclick onclick = new Onclick(item.getId(), itemActionType);
                        callback.onClick(onclick);
                    }
                }
            });
        }
    }
}

/*
 * Shows a whole basket as a nested list of product rows plus a formatted total. setData installs a
 * fresh linear layout and merge adapter on the inner RecyclerView. It then inflates a
 * BasketProductViewHolder for each Sellable and adds that row's view. Finally it formats the
 * basket total in the currency of the first product.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.appmodels.Basket;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.venueapi.Sellable;
import dk.oblarel.venue.mvp.views.adapters.RecyclerViewMergeAdapter;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.utils.NumberConverter;
import dk.oblarel.venue.widget.VenueRecyclerView;
import dk.oblarel.venue.widget.VenueTextView;

import timber.log.Timber;

public class BasketViewHolder extends BaseViewHolder<Basket> {
    /**
     * setData replaces this with a new instance each time before attaching it to the list.
     */
    protected RecyclerViewMergeAdapter mMergeAdapter = new RecyclerViewMergeAdapter<>();
    protected VenueRecyclerView mRecyclerView = mView.findViewById(R.id.list);
    protected VenueTextView mBasketTotalPrice = mView.findViewById(R.id.basketTotalPrice);

    public BasketViewHolder(View itemView) {
        super(itemView);
    }

    public BasketViewHolder(View itemView, Basket model, OnClickListener callback) {
        super(itemView);
        setData(itemView.getContext(), model, callback);
    }

    public void setData(Context context, Basket item) {
        setData(context, item, null);
    }

    public void setData(Context context, Basket item, OnClickListener callback) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mMergeAdapter = new RecyclerViewMergeAdapter<>();
        mRecyclerView.setAdapter(mMergeAdapter);
        // With nested scrolling off, the inner list scrolls together with its parent instead of on
        // its own.
        mRecyclerView.setNestedScrollingEnabled(false);

        // Each call fills a fresh merge adapter, so rows from an earlier call are not kept.
        for (Sellable product : item.getProductList()) {
            mMergeAdapter.addView(new BasketProductViewHolder(LayoutInflater.from(context).
                    inflate(R.layout.listitem_ticketflow_product, null), product, new OnClickListener() {
                @Override
                public void onClick(Onclick data) {

                }
            }).getView());
        }

        // An empty product list makes get(0) throw. The exception is logged, the code stays "",
        // and the total is still set, with that empty code passed to NumberConverter.
        String currencyCode="";
        try {
            currencyCode=item.getProductList().get(0).getCurrencyCode();
        }catch (Exception ex){
            Timber.e(ex);
        }

        // The total comes from Basket.getTotalPrice, not from adding up the rows built above.
        mBasketTotalPrice.setText(NumberConverter.getInstance(context,currencyCode).getCurrency(item.getTotalPrice()));
    }
}

/*
 * Shows a basket as a nested list of products with its total price and an optional fee. setData
 * sets up the inner VenueRecyclerView with a merge adapter, swipe-to-remove and animation helpers.
 * It then inflates one BasketProductViewHolder view per product and adds each to the adapter.
 * Clicks and swipe removals reach OnBasketItemListener as product ids, and prices are formatted
 * with the currency code of the first product.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class MenuBasketViewHolder extends BaseViewHolder<Basket> {

    protected RecyclerViewMergeAdapter mMergeAdapter = new RecyclerViewMergeAdapter();
    protected VenueRecyclerView mRecyclerView;
    protected VenueTextView mBasketTotalPrice;

    protected View mLabelBasketTotalFee;
    protected VenueTextView mBasketTotalFee;
    private OnBasketItemListener mOnBasketItemListener;

    /**
     * Receives product ids: onDeleteItem gets the id read back from the swiped view, and
     * onClickItem gets the id carried by the row's Onclick.
     */
    public interface OnBasketItemListener{
        void onDeleteItem(long id);
        void onClickItem(long id);

    }

    public MenuBasketViewHolder(View view, Basket item, OnBasketItemListener onBasketItemListener) {
        super(view);
        mRecyclerView = mView.findViewById(R.id.list);
        mBasketTotalPrice = mView.findViewById(R.id.basketTotalPrice);
        mLabelBasketTotalFee = mView.findViewById(R.id.labelBasketTotalFee);
        mBasketTotalFee = mView.findViewById(R.id.basketTotalFee);
        this.mOnBasketItemListener = onBasketItemListener;
        setData(view.getContext(), item);
    }

    @Override
    public void setData(Context context, Basket item) {
        // Logs each bound position and does nothing else.
        mMergeAdapter.setOnBindViewHolderListener(new RecyclerViewMergeAdapter.OnBindViewHolderListener() {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                Timber.d("" + position);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.enableDivider();
        mRecyclerView.setAdapter(mMergeAdapter);
        mRecyclerView.setItemSwipeToRemoveHelper(context,new VenueRecyclerView.OnPendingRemovedItemListener() {
            @Override
            public void onRemoved(View view) {
                if(mOnBasketItemListener != null){
                    // The view id was set to the product id when the row was added, which is how a
                    // swipe maps back to a product.
                    mOnBasketItemListener.onDeleteItem(view.getId());
                }
            }
        });

        mRecyclerView.setUpAnimationDecoratorHelper();

        for (Sellable sellable: item.getProductList()) {

            View view = new BasketProductViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_menu_basket_item, null), sellable, new OnClickListener() {
                @Override
                public void onClick(Onclick item) {
                    if(mOnBasketItemListener != null){
                        mOnBasketItemListener.onClickItem(item.getId());
                    }
                }
            }).getView();
            // The id is narrowed to int, so only ids within int range reach onDeleteItem
            // unchanged.
            view.setId((int) sellable.getId());
            mMergeAdapter.addView(view);
        }

        mMergeAdapter.setUndoOn(true);

        String currencyCode = "";
        try {
            // The first product decides the currency for the whole basket. An empty list throws,
            // the error is logged, and the empty code is passed on to NumberConverter.
            currencyCode = item.getProductList().get(0).getCurrencyCode();
        } catch (Exception e) {
            Timber.e(e);
        }

        mBasketTotalPrice.setText(NumberConverter.getInstance(context, currencyCode).getCurrency(item.getTotalPrice()));
        // The fee row appears only when the fee is above zero; zero or less hides both the label
        // and the amount.
        if(item.getTotalFee() > 0) {
            mBasketTotalFee.setText(NumberConverter.getInstance(context, currencyCode).getCurrency(item.getTotalFee()));
            mLabelBasketTotalFee.setVisibility(View.VISIBLE);
            mBasketTotalFee.setVisibility(View.VISIBLE);
        } else {
            mLabelBasketTotalFee.setVisibility(View.GONE);
            mBasketTotalFee.setVisibility(View.GONE);
        }

    }

}

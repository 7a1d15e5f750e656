/*
 * Builds the basket screen from the basket held by the BasketHandler singleton. Each product is
 * inflated into its own row view and added to a merge adapter; a row's click listener removes that
 * product, then either closes the screen when the basket is empty or restarts the activity without
 * animation so the list is rebuilt. The total price and fee views are filled from the same basket,
 * with the fee section hidden when there is no fee, and the payment button opens the payment
 * method screen.
 */
package dk.oblarel.venue.mvp.presenters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.BasketHandler;
import dk.oblarel.venue.models.appmodels.Basket;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.venueapi.Order;
import dk.oblarel.venue.models.venueapi.OrderLine;
import dk.oblarel.venue.models.venueapi.Sellable;
import dk.oblarel.venue.mvp.contracts.BasketContract;
import dk.oblarel.venue.mvp.presenters.base.BasePresenter;
import dk.oblarel.venue.mvp.views.activities.PaymentMethodActivity;
import dk.oblarel.venue.mvp.views.adapters.RecyclerViewMergeAdapter;
import dk.oblarel.venue.mvp.views.listitems.BasketProductViewHolder;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.utils.NumberConverter;
import dk.oblarel.venue.widget.VenueTextView;

import java.util.ArrayList;

import timber.log.Timber;

public class BasketPresenter extends BasePresenter<Context, BasketContract.RequiredViewOps> implements BasketContract.PresenterOps {

    /**
     * Created anew by onInitializeProductListView, so it stays null until that method has run.
     */
    public RecyclerViewMergeAdapter mMergeAdapter;

    public BasketPresenter(Context context, BasketContract.RequiredViewOps requiredViewOps) {
        super(context, requiredViewOps);
    }

    @Override
    public void onInitializeProductListView(RecyclerView recyclerView) {

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Lets the RecyclerView skip remeasuring itself when items change.
        recyclerView.setHasFixedSize(true);

        mMergeAdapter = new RecyclerViewMergeAdapter();

        // The bind listener only logs the bound position.
        mMergeAdapter.setOnBindViewHolderListener(new RecyclerViewMergeAdapter.OnBindViewHolderListener() {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder oldViewHolder, int position) {
                Timber.d(position + "");
            }
        });

        recyclerView.setAdapter(mMergeAdapter);
        // Undo mode is turned on after the adapter is attached to the list.
        mMergeAdapter.setUndoOn(true);

        final Basket basket = BasketHandler.getInstance().getBasket();

        // Iterating a copy keeps the loop unaffected by removals that click handlers make to the
        // live product list.
        for (final Sellable product : new ArrayList<>(basket.getProductList())) {
            BasketProductViewHolder productViewHolder;
            // Rows are inflated with a null parent, so they are not attached to any layout at this
            // point.
            productViewHolder = new BasketProductViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_menu_basket_item, null),
                    product,
                    new BaseViewHolder.OnClickListener() {
                        @Override
                        public void onClick(Onclick onClick) {
                            // The product is queued in the deletion list first; the removal
                            // callback below then drops every queued product from the product list
                            // in one step.
                            basket.getDeletionList().add(product);

                            // The id comes from the click event, while the product captured in the
                            // deletion list is the one this row was built for.
                            basket.removeFromBasket(onClick.getId(), new Basket.OnProductRemovedListener() {
                                @Override
                                public void onRemoved(Sellable product) {

                                    basket.getProductList().removeAll(basket.getDeletionList());
                                    basket.getDeletionList().clear();
                                    // An empty basket closes the screen. Otherwise the activity
                                    // relaunches itself with its own Intent, with zero-duration
                                    // transitions on both sides so the rebuilt list appears
                                    // without a visible animation.
                                    if (basket.getProductList().size() == 0) {
                                        finishActivity();
                                    } else {
                                        // Restart the activity without animation to refresh the list
                                        finishActivity();
                                        mContext.overridePendingTransition(0, 0);
                                        startActivity(mContext.getIntent());
                                        mContext.overridePendingTransition(0, 0);
                                    }
                                }

                                @Override
                                public void onNotFound() {

                                }
                            });
                        }
                    }
            );

            View view = productViewHolder.getView();
            // The view id is set to the product id so each row carries the product it shows.
            view.setId(product.getId());
            mMergeAdapter.addView(view);
            // Notifies after each row, so the adapter is refreshed once per product.
            mMergeAdapter.notifyDataSetChanged();

        }

    }

    @Override
    public void onInitializeTotalPrizeView(VenueTextView totalPrizeTextView) {
        Basket basket = BasketHandler.getInstance().getBasket();
        // The total is formatted as currency using the currency code NumberConverter provides.
        String totalPrize = NumberConverter.getInstance(mContext, NumberConverter.getCurrencyCode()).getCurrency(basket.getTotalPrice());
        totalPrizeTextView.setText(totalPrize);
    }

    @Override
    public void onInitializeTotalFeeView(VenueTextView totalFeeTextView, View totalFeeBackground) {
        Basket basket = BasketHandler.getInstance().getBasket();

        // A fee of zero or less hides both the fee text and its background; any positive fee shows
        // both, formatted as currency.
        if (basket.getTotalFee() > 0) {
            totalFeeTextView.setText(NumberConverter.getInstance(mContext, NumberConverter.getCurrencyCode()).getCurrency(basket.getTotalFee()));
            totalFeeBackground.setVisibility(View.VISIBLE);
            totalFeeTextView.setVisibility(View.VISIBLE);
        } else {
            totalFeeBackground.setVisibility(View.GONE);
            totalFeeTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInitializeToPaymentButton(ViewGroup payment) {

        // Only navigates to the payment method screen; nothing about the order is passed along in
        // the Intent.
        payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PaymentMethodActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Turns each basket product into an OrderLine carrying its id and amount; an empty basket
     * yields an Order with no lines.
     */
    private Order convertBasket() {
        Basket basket = BasketHandler.getInstance().getBasket();

        Order order = new Order();

        for (Sellable product : new ArrayList<>(basket.getProductList())) {
            OrderLine orderLine = new OrderLine();
            orderLine.setSellableId(product.getId());
            System.out.println("SellableID:" + product.getId());
            orderLine.setQuantity(product.getAmount());
            order.addOrderLine(orderLine);
        }

        return order;
    }

    /**
     * Cancelable spinner-style dialog that uses the app's progress title and message strings.
     */
    private ProgressDialog setupProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.label_progress_title));
        progressDialog.setMessage(context.getString(R.string.label_progress_message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        return progressDialog;
    }
}

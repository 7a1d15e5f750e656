/*
 * Builds a receipt screen from the shared basket and then empties it. onInitializeReceiptList adds
 * one row per basket item to a merge adapter, sums their VAT-inclusive prices into a final TOTAL
 * row, and clears the basket held by BasketHandler, so a given basket can be turned into a receipt
 * only once. onInitializeFinishButton returns to MainActivity with a wallet refresh extra while
 * finishing the current screen.
 */
package dk.oblarel.venue.mvp.presenters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.BasketHandler;
import dk.oblarel.venue.models.appmodels.Basket;
import dk.oblarel.venue.models.venueapi.Sellable;
import dk.oblarel.venue.mvp.contracts.ReceiptContract;
import dk.oblarel.venue.mvp.presenters.base.BasePresenter;
import dk.oblarel.venue.mvp.views.activities.MainActivity;
import dk.oblarel.venue.mvp.views.adapters.RecyclerViewMergeAdapter;
import dk.oblarel.venue.mvp.views.listitems.ReceiptItemViewHolder;

import java.util.ArrayList;

import timber.log.Timber;

public class ReceiptPresenter extends BasePresenter<Context, ReceiptContract.RequiredViewOps>
        implements ReceiptContract.PresenterOps, ReceiptContract.RequiredPresenterModelOps {


    /**
     * Holds every receipt row as a plain View; a new adapter replaces it each time
     * onInitializeReceiptList runs.
     */
    public RecyclerViewMergeAdapter mMergeAdapter;


    /**
     * Constructor
     */
    public ReceiptPresenter(Context context, ReceiptContract.RequiredViewOps viewOps) {
        super(context, viewOps);
    }

    @Override
    public void onInitializeReceiptList(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setHasFixedSize(true);
        mMergeAdapter = new RecyclerViewMergeAdapter();
        mMergeAdapter.setOnBindViewHolderListener(new RecyclerViewMergeAdapter.OnBindViewHolderListener() {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                Timber.d(position + "");
            }
        });

        recyclerView.setAdapter(mMergeAdapter);
        mMergeAdapter.setUndoOn(true);

        double total = 0;
        Basket basket = BasketHandler.getInstance().getBasket();

        // Iterates a snapshot of the product list, so the rows reflect the basket as it is at this
        // point. Each item adds its VAT-inclusive price to total, e.g. items at 25.0 and 40.0 give
        // a TOTAL row of 65.0.
        for (Sellable sellable : new ArrayList<>(basket.getProductList())) {
            ReceiptItemViewHolder itemViewHolder = new ReceiptItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_receipt_item, null), sellable);
            itemViewHolder.getView().setId(sellable.getId());
            mMergeAdapter.addView(itemViewHolder.getView());
            mMergeAdapter.notifyDataSetChanged();

            total += sellable.getPriceInclVat();
        }

        // The TOTAL row reuses the receipt item view holder with a synthetic Sellable that carries
        // only a name and the summed price.
        Sellable totalItem = new Sellable();
        totalItem.setName("TOTAL");
        totalItem.setPriceInclVat(total);

        ReceiptItemViewHolder itemViewHolder = new ReceiptItemViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.listitem_receipt_total_item, null), totalItem);

        TextView currencyType = (TextView)itemViewHolder.getView().findViewById(R.id.currencyType);

        // The currency comes from the first basket item; with an empty basket get(0) throws, the
        // exception is logged, and the label keeps its inflated text.
        try {
            currencyType.setText(basket.getProductList().get(0).getCurrencyCode());
        }
        catch (Exception ex) {
            Timber.e(ex);
        }

        itemViewHolder.getView().setId(totalItem.getId());
        mMergeAdapter.addView(itemViewHolder.getView());
        mMergeAdapter.notifyDataSetChanged();

        // The currency lookup above reads the basket's list directly, so clearing has to come
        // after it and after all rows are built.
        BasketHandler.getInstance().clear();
    }

    @Override
    public void onInitializeFinishButton(View finishButton) {
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent refreshActivity = new Intent(mContext, MainActivity.class);
                // CLEAR_TOP drops activities stacked above an existing MainActivity, NEW_TASK
                // allows the start from a non-activity context, and the "refresh" value goes under
                // the FRAGMENT_WALLET key.
                refreshActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                refreshActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                refreshActivity.putExtra("FRAGMENT_WALLET", "refresh");
                finishActivity();
                startActivity(refreshActivity);
            }
        });
    }
}

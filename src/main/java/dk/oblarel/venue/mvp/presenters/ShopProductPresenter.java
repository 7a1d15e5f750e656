/*
 * Shows one product from the cached sellables, chosen by the id in the launching intent, lets the
 * user pick an amount from 1 to 10, and puts it in the basket. onPostCreate sets mSellable, and
 * the amount, basket and button handlers read it afterwards, so they need a product to have been
 * found first.
 */
package dk.oblarel.venue.mvp.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.BasketHandler;
import dk.oblarel.venue.handlers.GoogleAnalyticsHandler;
import dk.oblarel.venue.models.venueapi.Sellable;
import dk.oblarel.venue.mvp.contracts.ShopProductContract;
import dk.oblarel.venue.mvp.presenters.base.BasePresenter;
import dk.oblarel.venue.widget.VenueSpinner;
import dk.oblarel.venue.widget.VenueTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ShopProductPresenter extends BasePresenter<Context, ShopProductContract.RequiredViewOps> implements ShopProductContract.PresenterOps, ShopProductContract.RequiredPresenterModelOps {

    private Sellable mSellable;

    public ShopProductPresenter(Context context, ShopProductContract.RequiredViewOps view) {
        super(context, view);
    }

    @Override
    public void onPostCreate(Activity activity, Intent intent) {
        super.onPostCreate(activity, intent);

        // Find product in cache by id and mark it as loaded if found
        long sellableId = intent.getLongExtra("SELLABLE_ID", 0);
        if (sellableId > 0) {
            Sellable[] sellables = this.mStorageHandler.readFile(Sellable[].class, "Cache", "Sellables");
            if (sellables != null) {
                for (Sellable sellable : sellables) {
                    if (sellable.getId() == sellableId) {
                        // Each product loaded here gets a delete id taken from the hash code of a
                        // random UUID.
                        sellable.setDeleteId(UUID.randomUUID().hashCode());
                        mSellable = sellable;
                        // The amount starts at 1, and the view is told of it before
                        // onProductLoaded.
                        onAmountChanged(1);
                        this.mViewOps.get().onProductLoaded(mSellable);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onAmountChanged(int amount) {
        this.mSellable.setAmount(amount);
        this.mViewOps.get().onAmountChanged(mSellable, amount);
    }

    @Override
    public void onAddToBasket() {
        // The basket is updated, the event is logged and a local MENU_BASKET_UPDATED broadcast is
        // sent before the screen closes, so listeners inside the app can refresh.
        BasketHandler.getInstance().addToBasket(this.mSellable);
        this.mAnalytics.logEvent("select_content", this.mSellable.getId(), GoogleAnalyticsHandler.ContentType.PRODUCT_ADDED_BASKET);
        Intent i = new Intent("MENU_BASKET_UPDATED");
        LocalBroadcastManager.getInstance(this.mContext).sendBroadcast(i);
        finishActivity();
    }

    @Override
    public void onVenueSpinnerInit(final VenueSpinner venueSpinner) {
        List<String> spinnerList = new ArrayList<>();
        // Builds ten entries, each the plural form for i with i formatted in. Spinner position 0
        // therefore stands for amount 1, which is the +1 in onSelected.
        for (int i = 1; i <= 10; i++) {
            spinnerList.add(String.format(this.mContext.getResources().getQuantityString(R.plurals.amount_product_with_parms, i), i));
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this.mContext, R.layout.venuespinner_item, spinnerList);

        venueSpinner.setAdapter(dataAdapter);
        venueSpinner.setOnItemSelectedListener(new VenueSpinner.OnItemSelectedListener() {
            @Override
            public void onSelected(int position, String name) {
                onAmountChanged(position + 1);
            }
        });
    }

    @Override
    public void onVenueButtonBarInit(VenueTextView venueTextView) {
        venueTextView.setText(R.string.button_put_in_basket);
        venueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast is shown before onAddToBasket, which ends by finishing the activity.
                Toast.makeText(mContext, mContext.getString(R.string.label_added_basket), Toast.LENGTH_SHORT).show();
                onAddToBasket();
            }
        });
    }

    @Override
    public void onConfigurationChanged(ShopProductContract.RequiredViewOps viewOps) {
        // nothing yet
    }
}

/*
 * Lets the user redeem several wallet products in one go, without a presenter. It lists every
 * product from the cached CustomerProducts file, and the adapter keeps a count for each row. The
 * finish button turns nonzero counts into redeem lines and, for two or more lines, opens a bottom
 * dialog that lists each amount and name. Completing the slide in that dialog calls the redeem
 * service. On success the cache is reduced or trimmed and saved, and a result dialog then sends
 * the user back to the main dashboard with a wallet refresh request; on failure a result dialog
 * just closes this screen. Analytics are logged once per redeemed product.
 */
package dk.oblarel.venue.mvp.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.dialogplus.DialogPlus;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.GoogleAnalyticsHandler;
import dk.oblarel.venue.handlers.StorageHandler;
import dk.oblarel.venue.handlers.VenueDialogBuilder;
import dk.oblarel.venue.models.rest.OnGetResponseCallback;
import dk.oblarel.venue.models.venueapi.CustomerProducts;
import dk.oblarel.venue.models.venueapi.Product;
import dk.oblarel.venue.models.venueapi.RedeemProducts;
import dk.oblarel.venue.models.venueapi.SellableRedeemLine;
import dk.oblarel.venue.mvp.views.activities.base.BaseActivity;
import dk.oblarel.venue.mvp.views.adapters.RecyclerMultiRedeemAdapter;
import dk.oblarel.venue.mvp.views.dialogs.VenueRedeemMultiDialog;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;
import dk.oblarel.venue.widget.VenueImageView;
import dk.oblarel.venue.widget.VenueSingleLineTextView;
import dk.oblarel.venue.widget.VenueSlideView;
import dk.oblarel.venue.widget.VenueTextView;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Activity for redeeming several wallet products at once.
 */
public class RedeemProductMultiActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private RecyclerMultiRedeemAdapter mAdapter;

    private StorageHandler mStorageHandler;

    /**
     * Products from the cache in list order; the adapter is built on this same list, so index i
     * here is adapter position i.
     */
    private List<Product> mProductList;

    private Toolbar mToolbar;
    private VenueTextView mToolbarTitle;

    /**
     * This activity, kept so the anonymous listeners can use it as a Context.
     */
    private Context mContext;

    @Override
    protected void initializePresenter() {
        // NOTE: This activity does not implement MVP
    }

    @Override
    protected void reinitializePresenter() {
        // NOTE: This activity does not implement MVP
    }

    @Override
    protected void defineParentLayout() {
        // NOTE: This activity does not implement MVP
    }

    @Override
    protected void sendToGoogleAnalytics() {
        // NOTE: This activity does not implement MVP
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_product_multi);

        mContext = this;
        mStorageHandler = StorageHandler.getInstance(this);

        // Set toolbar bound to activity
        mToolbar = findViewById(R.id.toolbar);
        mToolbarTitle = findViewById(R.id.toolbarTitle);
        mToolbarTitle.setText(getString(R.string.activity_title_redeem_product));

        setSupportActionBar(mToolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Enable the home button to move backwards
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Hide the ActionBar's default title
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The wallet is read once here; the success callback re-reads the file instead of reusing
        // this object.
        CustomerProducts cachedProducts = StorageHandler.getInstance(this).readFile(CustomerProducts.class, "Cache", "CustomerProducts");

        mProductList = cachedProducts.getProducts();

        mRecyclerView = findViewById(R.id.redeemRecyclerView);
        // The finish button relies on the adapter holding mProductList in the same order, so
        // position-based counts line up with products.
        mAdapter = new RecyclerMultiRedeemAdapter(mProductList);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // Builds one redeem line per product from the quantity chosen in its row, and leaves out
        // rows with quantity 0. A selection of zero or exactly one line is rejected with a toast,
        // so this screen only redeems two or more lines.
        findViewById(R.id.buttonOne).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // adapterPosition advances in step with the loop and pairs each product with its
                // row's count. For example, ids 4, 9 and 12 with counts 2, 0 and 1 give the lines
                // {4:2, 12:1}; that is two lines, so onRedeem runs.
                int adapterPosition = 0;
                RedeemProducts redeemProducts = new RedeemProducts();

                for (Product selectedProduct : mProductList) {
                    SellableRedeemLine selectedItem = new SellableRedeemLine();

                    selectedItem.setId(selectedProduct.getId());
                    // The adapter keeps the count of every row, also of one that is not laid out.
                    selectedItem.setQuantity(mAdapter.getRedeemCount(adapterPosition));

                    if (selectedItem.getQuantity() != 0) {
                        redeemProducts.addSellableRedeemLine(selectedItem);
                    }

                    adapterPosition++;
                }

                if (redeemProducts.getProducts().size() == 0) {
                    Toast.makeText(mContext, getString(R.string.toast_no_products_selected), Toast.LENGTH_SHORT).show();
                } else if (redeemProducts.getProducts().size() == 1) {
                    Toast.makeText(mContext, getString(R.string.toast_single_product_selected), Toast.LENGTH_SHORT).show();
                } else {
                    onRedeem(redeemProducts, mProductList);
                }
            }
        });
    }

    /**
     * Pairs each product with the redeem lines of the same id and copies the id, the name and the
     * line's quantity into a new Product, so the cached products stay untouched. For example,
     * products 4 "A" (qty 3) and 12 "B" (qty 1) with lines {4:2, 12:1} give [A×2, B×1]. Exactly
     * one match opens the single-product dialog; any other count opens the list dialog. Both
     * dialogs send the whole redeemProducts object to the service, not these copies.
     */
    public void onRedeem(final RedeemProducts redeemProducts, List<Product> products) {
        final List<Product> selectedProducts = new ArrayList<>();

        for (Product product : products) {
            for (SellableRedeemLine redeemLine : redeemProducts.getProducts()) {
                if (product.getId() == redeemLine.getId()) {
                    // Create product to send to redeem dialog
                    Product selectedProduct = new Product();
                    selectedProduct.setId(product.getId());
                    selectedProduct.setProductName(product.getProductName());
                    selectedProduct.setQuantity(redeemLine.getQuantity());

                    selectedProducts.add(selectedProduct);
                }
            }
        }

        Timber.i(selectedProducts.toString());

        if (selectedProducts.size() == 1) {
            final View view = View.inflate(this, R.layout.dialog_redeem_product, null);
            final DialogPlus dialog = VenueDialogBuilder.create(this, view,
                    new VenueDialogBuilder.ViewAction(0, new VenueDialogBuilder.OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialog, View view) {
                            dialog.dismiss();
                        }
                    }),
                    Gravity.BOTTOM);

            VenueTextView headerTextView = view.findViewById(R.id.headerText);

            if (headerTextView != null) {
                headerTextView.setText(selectedProducts.get(0).getProductName());
                // The header, the sub-header and the amount text all take the primary colour of
                // the selected club.
                headerTextView.setTextColor(ClubConfigurationService.Companion.getSelectedClub(this).getPrimaryColorAsColor());
            }

            VenueTextView subHeaderTextView = view.findViewById(R.id.dialog_redeem_product_multi_header_textview);
            if (subHeaderTextView != null) {
                subHeaderTextView.setTextColor(ClubConfigurationService.Companion.getSelectedClub(this).getPrimaryColorAsColor());
            }

            VenueSingleLineTextView amountTextView = view.findViewById(R.id.productAmount);
            if (amountTextView != null) {
                // getQuantityString picks the plural form from the quantity, and format fills it
                // with the quantity first and then the name.
                String amountTextViewString = String.format(
                        mContext.getResources().getQuantityString(
                                R.plurals.amount_product_amount_and_name_with_parms, selectedProducts.get(0).getQuantity()
                        ),
                        selectedProducts.get(0).getQuantity(),
                        selectedProducts.get(0).getProductName()
                );

                amountTextView.setText(amountTextViewString);
                amountTextView.setTextColor(ClubConfigurationService.Companion.getSelectedClub(this).getPrimaryColorAsColor());
            }

            VenueSlideView redeemSwipeView = view.findViewById(R.id.redeemSwipeView);
            // Only finishing the slide calls the service; the exit icon just dismisses the dialog
            // without redeeming anything.
            redeemSwipeView.setOnFinishListener(new VenueSlideView.OnFinishListener() {
                @Override
                public void onFinish() {
                    serviceRedeemProducts(redeemProducts);
                }
            });

            final VenueImageView exitImageView = view.findViewById(R.id.exitImageView);
            exitImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } else {
            final View view = View.inflate(this, R.layout.dialog_redeem_product_multi, null);
            final DialogPlus dialog = VenueDialogBuilder.create(this, view,
                    new VenueDialogBuilder.ViewAction(0, new VenueDialogBuilder.OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialog, View view) {
                            dialog.dismiss();
                        }
                    }),
                    Gravity.BOTTOM);

            // One formatted line per selected product, built from the same plural resource as the
            // single-product dialog.
            final List<String> productItemsText = new ArrayList<String>();
            for (Product product : selectedProducts) {
                String redeemMessageString = String.format(
                        mContext.getResources().getQuantityString(
                                R.plurals.amount_product_amount_and_name_with_parms, product.getQuantity()),
                        product.getQuantity(),
                        product.getProductName()
                );

                productItemsText.add(redeemMessageString);
            }

            ListView listView = view.findViewById(R.id.itemList);
            // Connect the adapter to the list view and display the products.
            listView.setAdapter(new ArrayAdapter<String>(this, R.layout.listitem_multiredeem_slider_item, R.id.productItem, productItemsText));

            VenueSlideView redeemSwipeView = view.findViewById(R.id.redeemSwipeView);
            redeemSwipeView.setOnFinishListener(new VenueSlideView.OnFinishListener() {
                @Override
                public void onFinish() {
                    serviceRedeemProducts(redeemProducts);
                }
            });

            final VenueImageView exitImageView = view.findViewById(R.id.exitImageView);
            exitImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Sends all lines in a single service call; the cache update and the result dialog happen
     * later, in the callback.
     */
    private void serviceRedeemProducts(final RedeemProducts redeemProducts) {

        mServiceHandler.redeemSellables(redeemProducts, new OnGetResponseCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean response) {
                // On success the wallet cache is read again from storage, not from mProductList,
                // and is updated to match what was redeemed.
                CustomerProducts cachedProducts = mStorageHandler.readFile(
                        CustomerProducts.class,
                        "Cache",
                        "CustomerProducts"
                );

                List<Product> localProductsForRemoval = new ArrayList<>();
                List<Product> localProductsForDialog = new ArrayList<>();

                for (Product cachedProduct : cachedProducts.getProducts()) {
                    for (SellableRedeemLine redeemedProduct : redeemProducts.getProducts()) {
                        // Checking that ids match.
                        if (redeemedProduct.getId() == cachedProduct.getId()) {
                            mAnalytics.logEvent("select_content", cachedProduct.getId(), GoogleAnalyticsHandler.ContentType.PRODUCT_REDEEMED);

                            // If there are more in the wallet than the redeemed amount.
                            if (cachedProduct.getQuantity() > redeemedProduct.getQuantity()) {
                                cachedProduct.setQuantity(cachedProduct.getQuantity() - redeemedProduct.getQuantity());
                            } else if (cachedProduct.getQuantity() == redeemedProduct.getQuantity()) {
                                localProductsForRemoval.add(cachedProduct);
                            }

                            // Dialog entries carry the name and the redeemed amount, not what
                            // remains in the wallet.
                            Product localProductForDialog = new Product();
                            localProductForDialog.setProductName(cachedProduct.getProductName());
                            localProductForDialog.setQuantity(redeemedProduct.getQuantity());

                            localProductsForDialog.add(localProductForDialog);
                        }
                    }
                }

                // Removal happens after both loops, because removing from the list while a
                // for-each iterates over it would throw ConcurrentModificationException.
                if (localProductsForRemoval.size() > 0) {
                    cachedProducts.getProducts().removeAll(localProductsForRemoval);
                }

                // Writes back to the same Cache/CustomerProducts file, so screens that read it
                // later see the reduced wallet.
                mStorageHandler.saveFile(
                        CustomerProducts.class,
                        cachedProducts,
                        "Cache",
                        "CustomerProducts"
                );

                redeemSuccess(response, localProductsForDialog);
            }

            @Override
            public void onError(Throwable e) {
                redeemFailed(e);
            }
        });
    }

    /**
     * Shows the redeemed products in a dialog that can't be cancelled, so its left button is the
     * only way out; that button leads to the dashboard.
     */
    private void redeemSuccess(Boolean response, List<Product> dialogProductList) {
        final VenueRedeemMultiDialog venueRedeemDialog = VenueRedeemMultiDialog.newInstance(dialogProductList, true);
        venueRedeemDialog.setCancelable(false);

        venueRedeemDialog.setOnLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FLAG_ACTIVITY_CLEAR_TOP drops the activities above an existing MainActivity, the
                // "refresh" extra asks it to reload the wallet, and finish removes this screen
                // before the dashboard starts.
                final Intent returnToMainDashboardIntent = new Intent(mContext, MainActivity.class);
                returnToMainDashboardIntent.putExtra("FRAGMENT_WALLET", "refresh");
                returnToMainDashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                returnToMainDashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                finish();
                startActivity(returnToMainDashboardIntent);
            }
        });

        venueRedeemDialog.show(getFragmentManager(), "");
    }

    /**
     * An empty product list is passed when the redemption fails. Leaving closes this screen and
     * returns to whatever started it.
     */
    private void redeemFailed(Throwable e) {
        final VenueRedeemMultiDialog venueRedeemDialog = VenueRedeemMultiDialog.newInstance(new ArrayList<>(), false);

        venueRedeemDialog.setCancelable(false);
        venueRedeemDialog.setOnLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses and finishes without restarting the dashboard, so the wallet there
                // isn't asked to refresh.
                venueRedeemDialog.dismiss();
                finish();
            }
        });

        venueRedeemDialog.show(getFragmentManager(), "");
    }
}

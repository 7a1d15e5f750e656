/*
 * Drives redemption of one product the customer holds. setProduct finds the product by id in the
 * cached CustomerProducts and reports it to the view, the spinner and onAmountChanged track how
 * many units to redeem, and the button bar starts onRedeem, which opens a bottom dialog with a
 * slide-to-confirm control. On confirmation the service redeems the units; on success the cached
 * quantities are reduced, an analytics event is logged and a result dialog leads back to the
 * wallet, while on failure a result dialog closes the screen. setProduct must have found a product
 * before onRedeem runs, since onRedeem reads mProduct without a check.
 */
package dk.oblarel.venue.mvp.presenters;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;

import com.orhanobut.dialogplus.DialogPlus;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.GoogleAnalyticsHandler;
import dk.oblarel.venue.handlers.VenueDialogBuilder;
import dk.oblarel.venue.models.rest.OnGetResponseCallback;
import dk.oblarel.venue.models.venueapi.CustomerProducts;
import dk.oblarel.venue.models.venueapi.Product;
import dk.oblarel.venue.models.venueapi.RedeemProducts;
import dk.oblarel.venue.models.venueapi.SellableRedeemLine;
import dk.oblarel.venue.mvp.contracts.RedeemProductFlowContract;
import dk.oblarel.venue.mvp.presenters.base.BasePresenter;
import dk.oblarel.venue.mvp.views.activities.MainActivity;
import dk.oblarel.venue.mvp.views.dialogs.VenueRedeemDialog;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;
import dk.oblarel.venue.widget.VenueImageView;
import dk.oblarel.venue.widget.VenueSingleLineTextView;
import dk.oblarel.venue.widget.VenueSlideView;
import dk.oblarel.venue.widget.VenueSpinner;
import dk.oblarel.venue.widget.VenueTextView;

import java.util.ArrayList;
import java.util.List;

public class RedeemProductFlowPresenter extends BasePresenter<Context, RedeemProductFlowContract.RequiredViewOps> implements
        RedeemProductFlowContract.PresenterOps, RedeemProductFlowContract.RequiredPresenterModelOps {


    /**
     * Set only by setProduct; null until a matching cached product is found.
     */
    private Product mProduct;
    /**
     * Number of units to redeem, counted from 1; starts at 1 and is reset to 1 whenever setProduct
     * finds a product.
     */
    private int mAmountToRedeem = 1;

    /**
     * Constructor
     */
    public RedeemProductFlowPresenter(Context context, RedeemProductFlowContract.RequiredViewOps viewOps) {
        super(context, viewOps);
    }

    @Override
    public void onConfigurationChanged(RedeemProductFlowContract.RequiredViewOps viewOps) {

    }

    /**
     * Ids of zero or below are ignored. A missing cache file or an id with no match leaves
     * mProduct and the amount unchanged and never calls onProductLoaded. The loop variable shadows
     * the field, hence this.mProduct.
     */
    public void setProduct(long productId) {
        if (productId > 0) {
            CustomerProducts mCustomerProducts = mStorageHandler.readFile(CustomerProducts.class, "Cache", "CustomerProducts");

            if (mCustomerProducts != null) {
                for (Product mProduct : mCustomerProducts.getProducts()) {
                    if (mProduct.getId() == productId) {
                        this.mProduct = mProduct;
                        onAmountChanged(1);
                        mViewOps.get().onProductLoaded(this.mProduct);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Product flow
     *
     * @param amount amount to redeem
     */

    @Override
    public void onAmountChanged(int amount) {
        this.mAmountToRedeem = amount;
    }

    @Override
    public void onOrder() {
        // Only shows a message and finishes the screen; nothing is sent to the service from here.
        mViewOps.get().showSnackBar("Vi bestiller og forventer at få besked");
        finishActivity();
    }

    @Override
    public void onRedeem() {
        View redeemConfirmView = View.inflate(mViewOps.get().getActivityContext(), R.layout.dialog_redeem_product, null);
        // The dialog is anchored to the bottom, and the view action's listener just dismisses it.
        DialogPlus dialogPlus = VenueDialogBuilder.create(mViewOps.get().getActivityContext(), redeemConfirmView, new VenueDialogBuilder.ViewAction(0, new VenueDialogBuilder.OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                dialog.dismiss();
            }
        }), Gravity.BOTTOM);

        VenueTextView headerText = redeemConfirmView.findViewById(R.id.headerText);
        if (headerText != null) {
            headerText.setText(mProduct.getProductName());
            headerText.setTextColor(ClubConfigurationService.Companion.getSelectedClub(mContext).getPrimaryColorAsColor());
        }

        VenueSingleLineTextView productAmount = redeemConfirmView.findViewById(R.id.productAmount);
        if (productAmount != null) {
            productAmount.setText(String.format(mContext.getResources().getQuantityString(R.plurals.amount_product_amount_and_name_with_parms, mAmountToRedeem), mAmountToRedeem, mProduct.getProductName()));
            productAmount.setTextColor(ClubConfigurationService.Companion.getSelectedClub(mContext).getPrimaryColorAsColor());
        }

        // The request is built once, with the amount current when the dialog opens; the slide
        // listener captures this object, so changing the amount afterwards does not alter what is
        // redeemed.
        final RedeemProducts redeemProducts = new RedeemProducts();

        SellableRedeemLine sellableRedeemLine = new SellableRedeemLine();
        sellableRedeemLine.setId(mProduct.getId());
        sellableRedeemLine.setQuantity(mAmountToRedeem);

        redeemProducts.addSellableRedeemLine(sellableRedeemLine);

        VenueSlideView redeemButton = redeemConfirmView.findViewById(R.id.redeemSwipeView);
        redeemButton.setOnFinishListener(new VenueSlideView.OnFinishListener() {
            @Override
            public void onFinish() {
                mServiceHandler.redeemSellables(redeemProducts, new OnGetResponseCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean object) {
                        // Rereads the cache so the update starts from whatever is stored at the
                        // time of success.
                        CustomerProducts mCustomerProducts = mStorageHandler.readFile(CustomerProducts.class, "Cache", "CustomerProducts");
                        List<Product> productsToDelete = new ArrayList<>();

                        // For each cached product matching a redeemed line, a larger quantity is
                        // reduced (5 held, 2 redeemed leaves 3), an equal quantity marks it for
                        // removal (2 and 2), and a smaller one is left as is (1 held, 2 redeemed).
                        // The Boolean result is not inspected.
                        for (Product product : mCustomerProducts.getProducts())
                            for (SellableRedeemLine redeemLine : redeemProducts.getProducts())
                                if (redeemLine.getId() == product.getId())
                                    if (product.getQuantity() > redeemLine.getQuantity())
                                        product.setQuantity(product.getQuantity() - redeemLine.getQuantity());
                                    else if (product.getQuantity() == redeemLine.getQuantity())
                                        productsToDelete.add(product);


                        // Removal happens after the loops because removing from the list during
                        // for-each iteration would throw ConcurrentModificationException.
                        if (productsToDelete.size() > 0)
                            mCustomerProducts.getProducts().removeAll(productsToDelete);

                        mStorageHandler.saveFile(CustomerProducts.class, mCustomerProducts, "Cache", "CustomerProducts");

                        mAnalytics.logEvent("select_content", mProduct.getId(), GoogleAnalyticsHandler.ContentType.PRODUCT_REDEEMED);

                        // Not cancelable, so back presses and outside touches do not close it; the
                        // left button is the way out.
                        final VenueRedeemDialog venueRedeemDialog = VenueRedeemDialog.newInstance(mProduct.getProductName(), mAmountToRedeem, true);
                        venueRedeemDialog.setCancelable(false);
                        venueRedeemDialog.setOnLeftClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Returns to MainActivity with the wallet refresh extra; CLEAR_TOP
                                // drops screens above an existing MainActivity.
                                Intent refreshActivity = new Intent(mContext, MainActivity.class);
                                refreshActivity.putExtra("FRAGMENT_WALLET", "refresh");
                                refreshActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                refreshActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                finishActivity();
                                startActivity(refreshActivity);
                            }
                        });
                        venueRedeemDialog.show(mContext.getFragmentManager(), "");
                    }

                    @Override
                    public void onError(Throwable error) {
                        // On failure the cache is left untouched, and the left button dismisses
                        // the dialog and finishes the screen instead of navigating.
                        final VenueRedeemDialog venueRedeemDialog = VenueRedeemDialog.newInstance(mProduct.getProductName(), mAmountToRedeem, false);
                        venueRedeemDialog.setCancelable(false);
                        venueRedeemDialog.setOnLeftClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                venueRedeemDialog.dismiss();
                                mContext.finish();
                            }
                        });
                        venueRedeemDialog.show(mContext.getFragmentManager(), "");
                    }
                });
            }
        });

        // The exit image closes the confirmation dialog without redeeming.
        VenueImageView hideLayoutImageView = redeemConfirmView.findViewById(R.id.exitImageView);
        hideLayoutImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPlus.dismiss();
            }
        });
    }

    /**
     * Entry i is labelled with the plural string for i, and index 0 maps to amount 1, so maxCount
     * 3 offers 1, 2 and 3. A maxCount below 1 gives an empty list.
     */
    @Override
    public void onVenueSpinnerInit(VenueSpinner amountPicker, int maxCount) {
        final List<String> spinnerList = new ArrayList<>();
        for (int i = 1; i <= maxCount; i++)
            spinnerList.add(String.format(mContext.getResources().getQuantityString(R.plurals.amount_product_with_parms, i), i));

        ArrayAdapter spinnerAdapter = new ArrayAdapter<>(mContext, R.layout.venuespinner_item, spinnerList);

        amountPicker.setAdapter(spinnerAdapter);
        amountPicker.setOnItemSelectedListener(new VenueSpinner.OnItemSelectedListener() {
            @Override
            public void onSelected(int index, String selected) {
                onAmountChanged(index + 1);
            }
        });
    }

    @Override
    public void onVenueButtonBarInit(View buttonBar) {
        // Only the first button is wired up; it starts onRedeem.
        VenueTextView buttonOne = buttonBar.findViewById(R.id.buttonOne);
        buttonOne.setText(R.string.button_pickup);
        buttonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRedeem();
            }
        });
    }
}

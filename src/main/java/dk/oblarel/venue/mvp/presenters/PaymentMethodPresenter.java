/*
 * Drives a checkout screen where the user picks how to pay and then starts the matching payment
 * request. onInitializeCreationList adds fixed rows (create card, one-time payment, and MobilePay
 * when the selected club enables it), and onInitializePaymentCardsList loads saved cards into a
 * CardAdapter. Each row or card click writes mSelectedCardPosition and moves the visible check
 * mark. onButtonBarClick reads that field to pick a flow: a negative sentinel picks a fixed
 * option, and any other value indexes the saved cards. Order-based flows first turn the basket
 * into an Order, and every request shows a blocking progress dialog and sends failures to a
 * snackbar or dialog.
 */
package dk.oblarel.venue.mvp.presenters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.BasketHandler;
import dk.oblarel.venue.models.appmodels.Basket;
import dk.oblarel.venue.models.rest.OnGetResponseCallback;
import dk.oblarel.venue.models.venueapi.Order;
import dk.oblarel.venue.models.venueapi.OrderLine;
import dk.oblarel.venue.models.venueapi.OrderTransactionId;
import dk.oblarel.venue.models.venueapi.PaymentCard;
import dk.oblarel.venue.models.venueapi.PaymentUrls;
import dk.oblarel.venue.models.venueapi.Sellable;
import dk.oblarel.venue.models.venueapi.config.ClubConfiguration;
import dk.oblarel.venue.mvp.contracts.PaymentMethodContract;
import dk.oblarel.venue.mvp.presenters.base.BasePresenter;
import dk.oblarel.venue.mvp.views.activities.ReceiptActivity;
import dk.oblarel.venue.mvp.views.activities.WebViewActivity;
import dk.oblarel.venue.mvp.views.adapters.CardAdapter;
import dk.oblarel.venue.mvp.views.dialogs.VenueMessageDialog;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;
import dk.oblarel.venue.widget.VenueImageView;
import dk.oblarel.venue.widget.VenueRecyclerView;
import dk.oblarel.venue.widget.VenueTextView;
import dk.danskebank.mobilepay.sdk.MobilePay;
import dk.danskebank.mobilepay.sdk.model.Payment;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import retrofit2.HttpException;
import retrofit2.Response;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess")
public class PaymentMethodPresenter extends BasePresenter<Context, PaymentMethodContract.RequiredViewOps>
        implements PaymentMethodContract.PresenterOps, PaymentMethodContract.RequiredPresenterModelOps {

    /**
     * Sentinel selections for the fixed rows, kept negative so they stay apart from saved-card
     * indexes, which start at zero.
     */
    private static final int CREATE_CARD_POSITION = -1;
    private static final int ONE_TIME_PAYMENT_POSITION = -2;
    private static final int MOBILE_PAY_POSITION = -3;

    /**
     * Starts at CREATE_CARD_POSITION to match the create-card row, whose check mark is the one
     * shown when the rows are first built.
     */
    private int mSelectedCardPosition = CREATE_CARD_POSITION;

    /**
     * Null until the saved cards load successfully, which is why the row listeners check it before
     * resetting the highlighted card.
     */
    private CardAdapter mCardAdapter;

    /**
     * Check marks of the fixed rows, set by onInitializeCreationList. mMobilePayIcon stays null
     * when the club has MobilePay disabled, so every use of it is guarded.
     */
    private VenueImageView mCreateCheckIcon;
    private VenueImageView mOneTimeCheckIcon;
    private VenueImageView mMobilePayIcon;

    private boolean buttonClicked = false;
    private boolean orderPending = false;

    public PaymentMethodPresenter(Context context, PaymentMethodContract.RequiredViewOps viewOps) {
        super(context, viewOps);
    }

    /**
     * Must run before a saved card is tapped, because the card click listener hides
     * mCreateCheckIcon and mOneTimeCheckIcon without null checks.
     */
    @Override
    public void onInitializeCreationList(LinearLayout parentLinearLayout) {

        LayoutInflater inflater = mContext.getLayoutInflater();
        View v = inflater.inflate(R.layout.listitem_choose_card, null, true);
        VenueTextView titleTextView = v.findViewById(R.id.card_title);
        VenueTextView descriptionTextView = v.findViewById(R.id.card_description);
        VenueImageView iconImageView = v.findViewById(R.id.card_icon);
        mCreateCheckIcon = v.findViewById(R.id.card_check_icon);

        titleTextView.setText(mContext.getString(R.string.label_create_card_title));
        descriptionTextView.setText(mContext.getString(R.string.label_create_card_sub_title));
        iconImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_card));
        mCreateCheckIcon.setVisibility(View.VISIBLE);

        // Each row listener records its sentinel, shows only its own check mark and clears the
        // adapter's highlighted card, so one option looks selected. mOneTimeCheckIcon is assigned
        // further down, which works because clicks only arrive after this method has returned.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectedCardPosition = CREATE_CARD_POSITION;
                mOneTimeCheckIcon.setVisibility(View.INVISIBLE);
                mCreateCheckIcon.setVisibility(View.VISIBLE);
                if (mMobilePayIcon != null) {
                    mMobilePayIcon.setVisibility(View.INVISIBLE);
                }
                if (mCardAdapter != null) {
                    mCardAdapter.resetSelectedItem();
                }
            }
        });

        parentLinearLayout.addView(v);

        View v2 = inflater.inflate(R.layout.listitem_choose_card, null, false);
        VenueTextView titleTextView2 = v2.findViewById(R.id.card_title);
        VenueTextView descriptionTextView2 = v2.findViewById(R.id.card_description);
        VenueImageView iconImageView2 = v2.findViewById(R.id.card_icon);
        mOneTimeCheckIcon = v2.findViewById(R.id.card_check_icon);

        titleTextView2.setText(mContext.getString(R.string.label_one_time_pay_title));

        // The club setting picks the one-time row's subtitle and also decides whether the
        // MobilePay row is added at all.
        ClubConfiguration clubConfiguration = ClubConfigurationService.Companion.getSelectedClub(mContext);

        if(!clubConfiguration.getEnabledMobilePay()) {
            descriptionTextView2.setText(mContext.getString(R.string.label_one_time_pay_sub_title));
        }
        else{
            descriptionTextView2.setText(mContext.getString(R.string.label_one_time_pay_sub_title2));
        }

        iconImageView2.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_phone));
        mOneTimeCheckIcon.setVisibility(View.INVISIBLE);

        v2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectedCardPosition = ONE_TIME_PAYMENT_POSITION;
                mOneTimeCheckIcon.setVisibility(View.VISIBLE);
                mCreateCheckIcon.setVisibility(View.INVISIBLE);
                if (mMobilePayIcon != null) {
                    mMobilePayIcon.setVisibility(View.INVISIBLE);
                }
                if (mCardAdapter != null) {
                    mCardAdapter.resetSelectedItem();
                }
            }
        });

        parentLinearLayout.addView(v2);

        if(clubConfiguration.getEnabledMobilePay()) {
            View v3 = inflater.inflate(R.layout.listitem_choose_card, null, false);
            VenueTextView titleTextView3 = v3.findViewById(R.id.card_title);
            VenueTextView descriptionTextView3 = v3.findViewById(R.id.card_description);
            VenueImageView iconImageView3 = v3.findViewById(R.id.card_icon);
            mMobilePayIcon = v3.findViewById(R.id.card_check_icon);

            titleTextView3.setText(mContext.getString(R.string.label_mobile_pay_title));
            descriptionTextView3.setText(mContext.getString(R.string.label_mobile_pay_sub_title));
            iconImageView3.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_mobilepay));
            mMobilePayIcon.setVisibility(View.INVISIBLE);

            v3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSelectedCardPosition = MOBILE_PAY_POSITION;
                    mOneTimeCheckIcon.setVisibility(View.INVISIBLE);
                    mCreateCheckIcon.setVisibility(View.INVISIBLE);
                    if (mMobilePayIcon != null) {
                        mMobilePayIcon.setVisibility(View.VISIBLE);
                    }
                    if (mCardAdapter != null) {
                        mCardAdapter.resetSelectedItem();
                    }
                }
            });
            parentLinearLayout.addView(v3);
        }
    }

    /**
     * Hides the list behind the progress bar until the card request answers. The layout manager is
     * set up front so the list is ready when the adapter arrives.
     */
    @Override
    public void onInitializePaymentCardsList(final VenueRecyclerView listView, final ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);

        listView.setLayoutManager(new LinearLayoutManager(mContext));

        mServiceHandler.getPaymentCards(new OnGetResponseCallback<List<PaymentCard>>() {
            @Override
            public void onSuccess(List<PaymentCard> response) {
                progressBar.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);

                mCardAdapter = new CardAdapter(mContext, response, R.layout.listitem_choose_card);
                // A card tap stores its adapter position, for example 0 for the first card, and
                // hides every fixed-row check mark. onButtonBarClick later passes that position
                // back to getItemWithIndex.
                mCardAdapter.setOnItemClick(new CardAdapter.IOnItemClick() {
                    @Override
                    public void onClick(View view, PaymentCard paymentCard, int position) {
                        mSelectedCardPosition = position;
                        mCreateCheckIcon.setVisibility(View.INVISIBLE);
                        mOneTimeCheckIcon.setVisibility(View.INVISIBLE);
                        if (mMobilePayIcon != null) {
                            mMobilePayIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                listView.setAdapter(mCardAdapter);

            }

            // On failure mCardAdapter stays null, so the list is shown empty and only the fixed
            // rows can be chosen.
            @Override
            public void onError(Throwable throwable) {
                handleRequestOnError(throwable);

                progressBar.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Starts the payment flow for the current selection. Every request runs asynchronously, so the
     * method returns while the progress dialog is still up, and each callback dismisses the dialog
     * before it navigates or shows an error.
     */
    @Override
    public void onButtonBarClick() {
        buttonClicked = true;

        switch (mSelectedCardPosition) {
            case MOBILE_PAY_POSITION:
                final ProgressDialog progressDialogMP = setupProgressDialog(mContext);
                progressDialogMP.show();
                // MobilePay flow: the info request has to succeed first. If the MobilePay app is
                // installed, a payment intent is started for a result; otherwise the SDK's
                // download intent is opened instead.
                mServiceHandler.getMobilePayInfo(new OnGetResponseCallback<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        progressDialogMP.dismiss();
                        MobilePay mobilePay = MobilePay.getInstance();
                        if (mobilePay.isMobilePayInstalled(mContext)) {
                            Payment mobilePayPayment = new Payment();
                            mobilePayPayment.setProductPrice(new BigDecimal(10.00));
                            mobilePayPayment.setOrderId("86715c57-8840-4a6f-af5f-07ee89107ece");
                            Intent paymentIntent = mobilePay.createPaymentIntent(mobilePayPayment);
                            mContext.startActivityForResult(paymentIntent, 1337);
                        }
                        else {
                            // MobilePay is not installed; let the SDK offer a download of the app
                            Intent installIntent = MobilePay.getInstance().createDownloadMobilePayIntent(mContext);
                            startActivity(installIntent);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                        progressDialogMP.dismiss();
                        handleRequestOnError(e);
                    }
                });

                break;
            // One-time payment: the basket becomes an order, and the server returns its
            // transaction id. Paying that id with the success and failure URLs gives a response
            // whose location header is opened in WebViewActivity under WEBVIEW_URL.
            case ONE_TIME_PAYMENT_POSITION:
                final ProgressDialog progressDialogOne = setupProgressDialog(mContext);
                progressDialogOne.show();
                Order orderOne = convertBasket();
                mServiceHandler.createOrder(orderOne, new OnGetResponseCallback<OrderTransactionId>() {
                    @Override
                    public void onSuccess(OrderTransactionId orderTransactionId) {
                        System.out.println("Presenter T-ID: " + orderTransactionId);
                        int orderTransactionID = orderTransactionId.getId();
                        PaymentUrls paymentUrls = new PaymentUrls();
                        paymentUrls.setSuccessUrl("successUrl");
                        paymentUrls.setFailedUrl("failedUrl");

                        mServiceHandler.payOrderWithPaymentMethod(orderTransactionID, paymentUrls, new OnGetResponseCallback<Response<Void>>() {
                            @Override
                            public void onSuccess(Response<Void> response) {
                                System.out.println("Presenter Pay T-ID: " + response);
                                String location = response.headers().get("location");
                                progressDialogOne.dismiss();

                                Bundle extras = new Bundle();
                                extras.putString("WEBVIEW_URL", location);
                                startActivity(WebViewActivity.class, false, extras);
                            }

                            @Override
                            public void onError(Throwable e) {
                                progressDialogOne.dismiss();
                                handleRequestOnError(e);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialogOne.dismiss();
                        handleRequestOnError(e);
                    }
                });
                break;
            // Adding a card needs no order. The response's location header is opened in
            // WebViewActivity in the same way as the one-time flow.
            case CREATE_CARD_POSITION:
                final ProgressDialog progress = setupProgressDialog(mContext);
                progress.show();

                PaymentUrls urls = new PaymentUrls();
                urls.setSuccessUrl("addCardSuccess");
                urls.setFailedUrl("addCardFailed");

                mServiceHandler.addPaymentCard(urls, new OnGetResponseCallback<Response<Void>>() {
                    @Override
                    public void onSuccess(Response<Void> response) {
                        String location = response.headers().get("location");
                        progress.dismiss();

                        Bundle extras = new Bundle();
                        extras.putString("WEBVIEW_URL", location);
                        startActivity(WebViewActivity.class, false, extras);
                    }

                    @Override
                    public void onError(Throwable e) {
                        progress.dismiss();
                        handleRequestOnError(e);

                    }
                });
                break;
            default:
                // Any other position is an index into the saved cards list
                final PaymentCard card = mCardAdapter.getItemWithIndex(mSelectedCardPosition);
                final ProgressDialog progressDialog = setupProgressDialog(mContext);
                progressDialog.show();
                Order order = convertBasket();

                // Saved-card flow: create the order, then charge the chosen card against the
                // order's transaction id. On success ReceiptActivity replaces the whole task
                // (NEW_TASK | CLEAR_TASK) and this screen is finished.
                mServiceHandler.createOrder(order, new OnGetResponseCallback<OrderTransactionId>() {
                    @Override
                    public void onSuccess(OrderTransactionId orderTransactionId) {
                        int orderTransactionID = orderTransactionId.getId();

                        mServiceHandler.payWithSavedCard(orderTransactionID, card.getId(), new OnGetResponseCallback<OrderTransactionId>() {
                            @Override
                            public void onSuccess(OrderTransactionId orderTransactionId) {
                                Intent intent = new Intent(mContext, ReceiptActivity.class);
                                progressDialog.dismiss();

                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finishActivity();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The charge is retried with this same callback when the failure
                                // is an HttpException with code 201 and the exception message
                                // parses to an error whose statusCode is 10. The retry repeats as
                                // long as that holds, and the progress dialog stays up meanwhile.
                                // Any other failure shows a payment error dialog whose left button
                                // closes it.
                                dk.oblarel.venue.models.venueapi.Error errorObj = parseError(e.getMessage());
                                final HttpException httpException = e instanceof HttpException ? (HttpException) e : null;
                                if (httpException != null && httpException.code() == 201 && errorObj != null && errorObj.getStatusCode() == 10) {
                                    mServiceHandler.payWithSavedCard(orderTransactionID, card.getId(), this);
                                } else {
                                    Timber.e("Payment Presenter Error");
                                    progressDialog.dismiss();

                                    final VenueMessageDialog venueMessageDialog = VenueMessageDialog.newInstance(mContext.getString(R.string.label_payment_error), mContext.getString(R.string.label_payment_error_description));
                                    venueMessageDialog.setOnLeftClick(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            venueMessageDialog.dismiss();
                                        }
                                    });
                                    venueMessageDialog.show(mContext.getFragmentManager(), "");
                                }
                            }
                        });

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        handleRequestOnError(e);
                    }
                });
        }
        buttonClicked = false;
    }


    /**
     * Reduces a request failure to one snackbar message. For an HttpException the response error
     * body is parsed and its error text shown, falling back to the generic network message when
     * the body cannot be read or does not parse. Any other throwable gets the generic message.
     */
    private void handleRequestOnError(Throwable throwable) {
        String genericErrorMessage = mContext.getString(R.string.general_error_network);
        if (throwable instanceof HttpException) {
            String errorBody = null;
            try {
                HttpException errorException = (HttpException) throwable;
                errorBody = errorException.response().errorBody().string();

                dk.oblarel.venue.models.venueapi.Error error = parseError(errorBody);
                mViewOps.get().showSnackBar(error != null ? error.getError() : genericErrorMessage);

            } catch (IOException e) {
                Timber.e(e);
                mViewOps.get().showSnackBar(genericErrorMessage);
            }

        } else {
            mViewOps.get().showSnackBar(genericErrorMessage);
        }
    }

    /**
     * Reads an error object from JSON. Returns null when the text is empty or not valid JSON.
     */
    private static dk.oblarel.venue.models.venueapi.Error parseError(String json) {
        try {
            return new Gson().fromJson(json, dk.oblarel.venue.models.venueapi.Error.class);
        } catch (JsonParseException e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * Builds an Order with one OrderLine per basket entry, using the sellable id and its amount as
     * the quantity. For example, two of one item and one of another give two lines with quantities
     * 2 and 1. Entries are not merged, and an empty basket gives an order with no lines. The loop
     * runs over a copy of the product list.
     */
    private Order convertBasket() {
        Basket basket = BasketHandler.getInstance().getBasket();
        List<Sellable> sellables = new ArrayList<>(basket.getProductList());

        Order order = new Order();

        for (Sellable sellable : sellables) {

            final OrderLine orderLine = new OrderLine();
            orderLine.setSellableId(sellable.getId());
            System.out.println("SellableID:" + sellable.getId());
            orderLine.setQuantity(sellable.getAmount());

            order.addOrderLine(orderLine);
        }

        return order;
    }

    /**
     * Builds a spinner dialog the user cannot cancel, so it stays up until a callback dismisses
     * it. Callers must call show themselves.
     */
    private ProgressDialog setupProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.label_progress_title));
        progressDialog.setMessage(context.getString(R.string.label_progress_message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        return progressDialog;
    }
}

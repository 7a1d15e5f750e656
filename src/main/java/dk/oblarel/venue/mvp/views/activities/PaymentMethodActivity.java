/*
 * Sets up the screen for choosing a payment method. BaseActivity.onCreate has already created a
 * PaymentMethodPresenter. onCreate then inflates the layout and sets a toolbar with a back arrow
 * and no title. It hands the creation list, the saved-cards list with its progress bar, and the
 * pay button's clicks to the presenter. The activity keeps no state of its own; the presenter
 * fills and drives these views.
 */
package dk.oblarel.venue.mvp.views.activities;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.GoogleAnalyticsHandler;
import dk.oblarel.venue.mvp.contracts.PaymentMethodContract;
import dk.oblarel.venue.mvp.presenters.PaymentMethodPresenter;
import dk.oblarel.venue.mvp.views.activities.base.BaseActivity;
import dk.oblarel.venue.widget.VenueRecyclerView;

/**
 * Choosing how to pay for the basket: a new card, a one-time payment, MobilePay or a saved card.
 */
public class PaymentMethodActivity extends BaseActivity<PaymentMethodContract.PresenterOps> implements PaymentMethodContract.RequiredViewOps
{
    @Override
    protected void initializePresenter()
    {
        mPresenter = new PaymentMethodPresenter(this, this);
    }

    /**
     * A presenter kept over a configuration change is reused without any further setup.
     */
    @Override
    protected void reinitializePresenter()
    {
    }

    /**
     * mLayoutView stays null, so BaseActivity.showSnackBar falls back to the android.R.id.content
     * view.
     */
    @Override
    protected void defineParentLayout()
    {
    }

    @Override
    protected void sendToGoogleAnalytics()
    {
        mAnalytics.logEvent("select_content", GoogleAnalyticsHandler.ContentType.PAYMENT_FLOW);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar may return null, so the flags are set only when a bar exists.
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        LinearLayout creationList = findViewById(R.id.creationList);
        VenueRecyclerView paymentCardsList = findViewById(R.id.paymentCardsList);
        ProgressBar progressBar = findViewById(R.id.paymentCardsProgressBar);
        mPresenter.onInitializeCreationList(creationList);
        mPresenter.onInitializePaymentCardsList(paymentCardsList, progressBar);
        // Each tap on the pay button goes to the presenter.
        findViewById(R.id.payButton).setOnClickListener(v -> mPresenter.onButtonBarClick());
    }
}

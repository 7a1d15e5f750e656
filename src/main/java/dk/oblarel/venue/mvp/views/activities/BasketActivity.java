/*
 * Builds the basket screen: it installs the toolbar as action bar with an up arrow and no title,
 * then looks up the product list, the total price and fee views and the payment button, and hands
 * each of them to the presenter, which is built with this activity passed as both arguments.
 * Opening the screen can log a select_content analytics event for the payment flow.
 */
package dk.oblarel.venue.mvp.views.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.GoogleAnalyticsHandler;
import dk.oblarel.venue.mvp.contracts.BasketContract;
import dk.oblarel.venue.mvp.presenters.BasketPresenter;
import dk.oblarel.venue.mvp.views.activities.base.BaseActivity;
import dk.oblarel.venue.widget.VenueTextView;

public class BasketActivity extends BaseActivity<BasketContract.PresenterOps>
        implements BasketContract.RequiredViewOps {

    @Override
    protected void initializePresenter() {
        mPresenter = new BasketPresenter(this, this);
    }

    @Override
    protected void defineParentLayout() {
    }

    @Override
    protected void sendToGoogleAnalytics() {
        mAnalytics.logEvent(
                "select_content",
                GoogleAnalyticsHandler.ContentType.PAYMENT_FLOW);
    }

    @Override
    protected void reinitializePresenter() {
    }

    /**
     * Activity Setup
     * @param savedInstanceState Activity saved state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basket);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the up arrow and the hidden title are only set
        // when an action bar exists.
        if(supportActionBar != null)
        {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
        }

        RecyclerView mRecyclerView = findViewById(R.id.list);
        ViewGroup mPaymentButton = findViewById(R.id.bottom_button);
        VenueTextView mTextTotalPrice = findViewById(R.id.basketTotalPrice);
        VenueTextView mTextTotalFee = findViewById(R.id.basketTotalFee);
        View mLabelFee = findViewById(R.id.labelBasketTotalFee);

        // The views are kept in local variables, not fields, so the activity holds no reference to
        // them once they are handed over; the fee call gets both the amount view and its label.
        mPresenter.onInitializeProductListView(mRecyclerView);
        mPresenter.onInitializeTotalPrizeView(mTextTotalPrice);
        mPresenter.onInitializeTotalFeeView(mTextTotalFee, mLabelFee);
        mPresenter.onInitializeToPaymentButton(mPaymentButton);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the options menu has no entries.
        return true;
    }

}

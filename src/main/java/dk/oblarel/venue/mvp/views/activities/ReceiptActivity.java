/*
 * Shows the receipt screen once payment is done: on creation it hands the receipt list and the
 * finish-button container to the presenter, which fills both. Back navigation does not go to the
 * previous screen but restarts the main dashboard with a wallet refresh request, and the options
 * menu is suppressed.
 */
package dk.oblarel.venue.mvp.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.GoogleAnalyticsHandler;
import dk.oblarel.venue.mvp.contracts.ReceiptContract;
import dk.oblarel.venue.mvp.presenters.ReceiptPresenter;
import dk.oblarel.venue.mvp.views.activities.base.BaseActivity;

/**
 * Activity for the receipt view.
 */
public class ReceiptActivity extends BaseActivity<ReceiptContract.PresenterOps> implements ReceiptContract.RequiredViewOps {

    @Override
    protected void defineParentLayout() {
    }

    @Override
    protected void initializePresenter() {
        mPresenter = new ReceiptPresenter(this, this);
    }

    @Override
    protected void reinitializePresenter() {

    }

    @Override
    protected void sendToGoogleAnalytics() {
        mAnalytics.logEvent("select_content", GoogleAnalyticsHandler.ContentType.PAYMENT_FLOW);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mPresenter is used right after super.onCreate returns, so it must already be set by
        // then.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);

        final RecyclerView receiptList = findViewById(R.id.receiptList);
        final ViewGroup receiptButtonBarContainer = findViewById(R.id.buttonbar_finish_container);

        mPresenter.onInitializeReceiptList(receiptList);
        mPresenter.onInitializeFinishButton(receiptButtonBarContainer);
    }

    @Override
    public void onBackPressed() {
        // Back skips the payment screens: FLAG_ACTIVITY_CLEAR_TOP drops every activity above an
        // existing MainActivity, and the FRAGMENT_WALLET extra with value "refresh" asks it to
        // reload the wallet.
        final Intent returnToMainDashboardIntent = new Intent(this, MainActivity.class);
        returnToMainDashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        returnToMainDashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        returnToMainDashboardIntent.putExtra("FRAGMENT_WALLET", "refresh");

        // Finishing first takes this receipt off the stack before the dashboard starts.
        finish();
        startActivity(returnToMainDashboardIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown on this screen.
        return false;
    }
}

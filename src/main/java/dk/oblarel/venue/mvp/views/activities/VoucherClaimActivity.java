/*
 * Voucher screen from which the user claims a voucher. onCreate looks up the cached voucher for
 * the VOUCHER_ID extra, sets up the toolbar and finds the views; text and image are filled only
 * when the presenter calls onVoucherLoaded. Once the presenter reports a claim, onVoucherClaimed
 * logs it, sets result code 1212 and closes the screen, so the caller can react in
 * onActivityResult.
 */
package dk.oblarel.venue.mvp.views.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.GoogleAnalyticsHandler;
import dk.oblarel.venue.handlers.StorageHandler;
import dk.oblarel.venue.models.venueapi.CustomerProducts;
import dk.oblarel.venue.models.venueapi.Voucher;
import dk.oblarel.venue.mvp.contracts.VoucherClaimContract;
import dk.oblarel.venue.mvp.presenters.VoucherClaimPresenter;
import dk.oblarel.venue.mvp.views.activities.base.BaseActivity;
import dk.oblarel.venue.utils.ImageLoadHelper;
import dk.oblarel.venue.widget.VenueImageView;
import dk.oblarel.venue.widget.VenueSingleLineTextView;
import dk.oblarel.venue.widget.VenueTextView;

public class VoucherClaimActivity extends BaseActivity<VoucherClaimContract.PresenterOps> implements VoucherClaimContract.RequiredViewOps
{
    private VenueTextView mToolbarTitle;
    private VenueTextView mBodyText;
    private Toolbar mToolbar;
    private VenueTextView mVenueButtonBar;
    /**
     * Holds the voucher last delivered by the presenter through onVoucherLoaded.
     */
    private Voucher mVoucher;
    private VenueSingleLineTextView mHeaderText;
    private VenueImageView mImageView;

    /**
     * Google analytics reporting
     */
    @Override
    protected void sendToGoogleAnalytics()
    {
        // Logs the voucher id with the entry event; a missing extra is logged as 0.
        mAnalytics.logEvent("select_content", getIntent().getLongExtra("VOUCHER_ID", 0l), GoogleAnalyticsHandler.ContentType.VOUCHER_CLAIM_ENTERED);
    }

    /**
     * Initialize presenter
     */
    @Override
    protected void initializePresenter()
    {
        mPresenter = new VoucherClaimPresenter(this, this);
    }

    /**
     * Reinitialize presenter
     */
    @Override
    protected void reinitializePresenter()
    {
    }

    /**
     * Define the parent layout
     */
    @Override
    protected void defineParentLayout()
    {
        mLayoutView = findViewById(R.id.main_content);
    }

    /**
     * Creating and initializing the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_claim);

        // Reads the cached customer products; a null result skips the search and leaves the empty
        // Voucher in place.
        CustomerProducts customerProducts = (CustomerProducts) StorageHandler.getInstance(this).readFile(CustomerProducts.class, "Cache", "CustomerProducts");
        long voucherID = getIntent().getLongExtra("VOUCHER_ID", 0);

        Voucher voucher = new Voucher();

        if (customerProducts != null)
        {
            for (Voucher voucher2 : customerProducts.getVouchers())
            {
                // The first voucher with a matching id is taken and the search stops there.
                if (voucher2.getId() == voucherID)
                {
                    voucher = voucher2;
                    break;
                }
            }
        }

        mImageView = findViewById(R.id.backgroundImage);

        mToolbar = findViewById(R.id.toolbar);
        mToolbarTitle = findViewById(R.id.toolbarTitle);

        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();

        if (ab != null)
        {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }

        mHeaderText = findViewById(R.id.headerText);
        mBodyText = findViewById(R.id.bodyText);

        mVenueButtonBar = findViewById(R.id.buttonOne);
        // The presenter configures the button bar; the header, body, title and image stay unfilled
        // until onVoucherLoaded runs.
        mPresenter.onVenueButtonBarInit(mVenueButtonBar);

    }

    /**
     * Get loaded voucher from presenter
     */
    @Override
    public void onVoucherLoaded(Voucher voucher)
    {
        mVoucher = voucher;

        // The teaser fills the header text and the voucher header fills the toolbar title, both
        // uppercased with the default locale.
        mHeaderText.setText(mVoucher.getTeaser().toUpperCase());
        mBodyText.setText(mVoucher.getDescription());
        mToolbarTitle.setText(mVoucher.getHeader().toUpperCase());
        // The background image is loaded only here, so it appears once the presenter has delivered
        // the voucher.
        ImageLoadHelper.load(this, mImageView, mVoucher.getBackgroundImage());
    }


    /**
     * Set voucher claimed by user
     */
    @Override
    public void onVoucherClaimed()
    {
        // The same voucher id is logged, this time with the claimed content type.
        mAnalytics.logEvent("select_content", getIntent().getLongExtra("VOUCHER_ID", 0l), GoogleAnalyticsHandler.ContentType.VOUCHER_CLAIMED);
        // Result code 1212 with an empty intent is what a calling activity can check to learn that
        // the voucher was claimed.
        setResult(1212, new Intent());
        finish();
    }
}

/*
 * Shows one voucher taken from the cached customer products and lets the user redeem it with a
 * slide gesture. onCreate reads the cache, picks the voucher whose id matches the VOUCHER_ID
 * extra, and fills the background image, header and description from it. Finishing the slide hands
 * control to the presenter's onRedeem, so the activity itself keeps no redemption state.
 */
package dk.oblarel.venue.mvp.views.activities;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.GoogleAnalyticsHandler;
import dk.oblarel.venue.handlers.StorageHandler;
import dk.oblarel.venue.models.venueapi.CustomerProducts;
import dk.oblarel.venue.models.venueapi.Voucher;
import dk.oblarel.venue.mvp.contracts.RedeemVoucherContract;
import dk.oblarel.venue.mvp.presenters.RedeemVoucherPresenter;
import dk.oblarel.venue.mvp.views.activities.base.BaseActivity;
import dk.oblarel.venue.utils.ImageLoadHelper;
import dk.oblarel.venue.widget.VenueImageView;
import dk.oblarel.venue.widget.VenueSingleLineTextView;
import dk.oblarel.venue.widget.VenueSlideView;
import dk.oblarel.venue.widget.VenueTextView;

public class RedeemVoucherActivity extends BaseActivity<RedeemVoucherContract.PresenterOps> implements RedeemVoucherContract.RequiredViewOps
{
    private VenueImageView mBackgroundImage;
    private Toolbar mToolbar;
    private VenueSingleLineTextView mHeaderText;
    private VenueTextView mDescriptionText;
    private AppBarLayout mAppBarLayout;
    private VenueSlideView mSlideView;

    @Override
    protected void sendToGoogleAnalytics()
    {
        mAnalytics.logEvent("select_content", GoogleAnalyticsHandler.ContentType.REDEEM_VOUCHER);
    }

    @Override
    protected void initializePresenter()
    {
        mPresenter = new RedeemVoucherPresenter(this, this);
    }

    @Override
    protected void reinitializePresenter()
    {
    }

    @Override
    protected void defineParentLayout()
    {
        mLayoutView = findViewById(R.id.main_content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_voucher);

        // Reads the cached customer products. A null result skips the search below and leaves the
        // empty voucher in place.
        CustomerProducts customerProducts = (CustomerProducts) StorageHandler.getInstance(this).readFile(CustomerProducts.class, "Cache", "CustomerProducts");
        // A missing extra yields 0, so only a cached voucher whose id is 0 could then match.
        long voucherID = getIntent().getLongExtra("VOUCHER_ID", 0);

        // Fallback object so the views below always have a voucher to read from, even when the
        // cache is empty or holds no matching id.
        Voucher voucher = new Voucher();

        if (customerProducts != null)
        {
            for (Voucher voucher2 : customerProducts.getVouchers())
            {
                // The first voucher with a matching id wins; the break stops the scan, so later
                // duplicates are ignored.
                if (voucher2.getId() == voucherID)
                {
                    voucher = voucher2;
                    break;
                }
            }
        }

        mAppBarLayout = findViewById(R.id.appBarLayout);

        mToolbar = findViewById(R.id.toolbar);
        // The toolbar must be installed as the support action bar before getSupportActionBar can
        // return it and the up arrow can be turned on.
        setSupportActionBar(mToolbar);

        ActionBar ab = getSupportActionBar();

        if (ab != null)
        {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }

        mBackgroundImage = findViewById(R.id.backgroundImage);
        // Image, header and description come from the matched voucher, or from the empty fallback
        // when nothing matched.
        ImageLoadHelper.load(this, mBackgroundImage, voucher.getBackgroundImage());

        mHeaderText = findViewById(R.id.headerText);
        mHeaderText.setText(voucher.getHeader());

        mDescriptionText = findViewById(R.id.descriptionText);
        mDescriptionText.setText(voucher.getDescription());

        mSlideView = findViewById(R.id.redeemSwipeView);
        // The slide view calls this once the user completes the slide; redemption is left entirely
        // to the presenter.
        mSlideView.setOnFinishListener(new VenueSlideView.OnFinishListener()
        {
            @Override
            public void onFinish()
            {
                mPresenter.onRedeem();
            }
        });
    }

    @Override
    public void onVoucherLoaded(Voucher voucher)
    {

    }
}

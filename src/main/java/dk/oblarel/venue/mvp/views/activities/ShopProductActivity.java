/*
 * Product detail screen for one sellable, chosen from the cached sellables by the SELLABLE_ID
 * extra. navigate opens it with a shared-element transition on the tapped image. onCreate fills
 * the image and toolbar title, lets the presenter set up the amount spinner and button bar, and
 * makes the description toggle between two ellipsized lines and its full length on tap. When the
 * presenter delivers the product, onProductLoaded fills header, price and body and then checks
 * once, after layout, whether the body was cut short. The toolbar is revealed with a scale-in
 * animation one second after creation.
 */
package dk.oblarel.venue.mvp.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.GoogleAnalyticsHandler;
import dk.oblarel.venue.handlers.StorageHandler;
import dk.oblarel.venue.models.datamodels.ActivityTransitionViewModel;
import dk.oblarel.venue.models.venueapi.Sellable;
import dk.oblarel.venue.mvp.contracts.ShopProductContract;
import dk.oblarel.venue.mvp.presenters.ShopProductPresenter;
import dk.oblarel.venue.mvp.views.activities.base.BaseActivity;
import dk.oblarel.venue.utils.ImageLoadHelper;
import dk.oblarel.venue.utils.NumberConverter;
import dk.oblarel.venue.widget.VenueImageView;
import dk.oblarel.venue.widget.VenueSingleLineTextView;
import dk.oblarel.venue.widget.VenueSpinner;
import dk.oblarel.venue.widget.VenueTextView;

import timber.log.Timber;

public class ShopProductActivity extends BaseActivity<ShopProductContract.PresenterOps> implements ShopProductContract.RequiredViewOps
{

    private VenueImageView mImageView;
    private VenueTextView mToolbarTitle;
    private Toolbar mToolbar;
    private AppBarLayout mAppBarLayout;
    private VenueTextView mVenueButtonBar;
    private VenueTextView mHeaderText;
    private VenueTextView mBodyText;
    private VenueSingleLineTextView mPriceText;
    private VenueSpinner mVenueSpinner;
    private VenueTextView mTotalPriceText;
    private NestedScrollView mNestedScrollView;
    /**
     * Tracks whether the description is fully expanded; flipped by each tap on the body text.
     */
    private Boolean descExpanded = false;

    /**
     * Starts this activity for the given item and animates the tapped image into it as a shared
     * element.
     */
    public static void navigate(AppCompatActivity activity, int this_item_id, View transitionImage, ActivityTransitionViewModel viewModel)
    {
        Intent intent = new Intent(activity, ShopProductActivity.class);
        // Widened to long because onCreate reads it with getLongExtra; an int extra would not be
        // returned by getLongExtra, which would fall back to its default of 0 instead.
        intent.putExtra("SELLABLE_ID", (long) this_item_id);
        intent.putExtra("ACTIVITY_TRANSITION_IMAGE", viewModel.getImage());
        intent.putExtra("ACTIVITY_TRANSITION_TITLE", viewModel.getTitle());


        // The name given here must equal the transitionName of the matching view in the opened
        // layout for the framework to pair the two images.
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(activity, transitionImage, "ACTIVITY_TRANSITION_IMAGE");

        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    /**
     * Initializing the presenter.
     */
    @Override
    protected void initializePresenter()
    {
        mPresenter = new ShopProductPresenter(this, this);
    }

    @Override
    protected void reinitializePresenter()
    {
    }


    /**
     * Initializing the parent layout.
     */
    @Override
    protected void defineParentLayout()
    {
        mLayoutView = findViewById(R.id.main_content);
    }

    /**
     * Using the library to send an event to the Google Analytics service
     */
    @Override
    protected void sendToGoogleAnalytics()
    {
        // Logs the product id with the event; a missing extra is logged as 0.
        mAnalytics.logEvent("select_content", getIntent().getLongExtra("SELLABLE_ID", 0l), GoogleAnalyticsHandler.ContentType.PRODUCT_ENTERED);
    }

    /**
     * onCreate method for the activity. Loads the selected product from the cache
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initActivityTransitions();
        setContentView(R.layout.activity_shopproduct);
        Timber.d("Screenheight: " + getScreenHeight(this));
        mAppBarLayout = findViewById(R.id.appBarLayout);

        // Reads the cached sellables array. A null result skips the search, leaving the empty
        // Sellable below.
        Sellable[] sellables = (Sellable[]) StorageHandler.getInstance(this).readFile(Sellable[].class, "Cache", "Sellables");
        long shopItemSelected = getIntent().getLongExtra("SELLABLE_ID", 0l);
        Sellable sellable = new Sellable();

        if (sellables != null)
        {
            for (Sellable sellable1 : sellables)
            {
                // The first sellable with the selected id is used; any later duplicates are
                // ignored because of the break.
                if (sellable1.getId() == shopItemSelected)
                {
                    sellable = sellable1;
                    break;
                }
            }
        }

        mImageView = findViewById(R.id.backgroundImage);
        ImageLoadHelper.load(this, mImageView, sellable.getAppData().getImage());

        mToolbar = findViewById(R.id.toolbar);
        mToolbarTitle = findViewById(R.id.toolbarTitle);
        // toUpperCase without a Locale uses the device's default locale, so letter mapping can
        // vary by locale.
        mToolbarTitle.setText(sellable.getAppData().getHeader().toUpperCase());

        mNestedScrollView = findViewById(R.id.nedstedScrollView);


        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();

        if (ab != null)
        {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }

        mHeaderText = findViewById(R.id.headerText);

        mPriceText = findViewById(R.id.priceText);

        mBodyText = findViewById(R.id.bodyText);

        mTotalPriceText = findViewById(R.id.totalPriceText);

        mVenueSpinner = findViewById(R.id.productAmount);
        // The presenter configures the spinner, and with it how amount changes reach
        // onAmountChanged.
        mPresenter.onVenueSpinnerInit(mVenueSpinner);

        mVenueButtonBar = findViewById(R.id.buttonOne);
        mPresenter.onVenueButtonBarInit(mVenueButtonBar);

        mBodyText.setSelected(true);

        // Collapsed state is two lines ending in an ellipsis with a faded edge; expanded state
        // lifts the line limit and removes both. Each tap switches to the other state.
        mBodyText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!descExpanded)
                {
                    descExpanded = true;
                    mBodyText.setMaxLines(Integer.MAX_VALUE);
                    mBodyText.setEllipsize(null);
                    mBodyText.setVerticalFadingEdgeEnabled(false);

                }
                else
                {
                    descExpanded = false;
                    mBodyText.setMaxLines(2);
                    mBodyText.setEllipsize(TextUtils.TruncateAt.END);
                    mBodyText.setVerticalFadingEdgeEnabled(true);
                }
            }
        });


        // Resumes the enter transition now that the image and texts are in place, so the shared
        // image animates into a populated screen.
        supportStartPostponedEnterTransition();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // A Handler built with no arguments uses the current thread's looper, here the main
        // thread, so the delayed runnable can touch views.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                // After 1000 ms the toolbar gets the scale-in animation and becomes visible.
                mToolbar.setAnimation(AnimationUtils.loadAnimation(ShopProductActivity.this, R.anim.anim_scale_in));
                mToolbar.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    /**
     * Does nothing until the app bar has been laid out; after that it builds an
     * AppBarLayout.Behavior whose drag callback reports the given flag.
     */
    private void enableAppBarScroll(final boolean allowed) {
        if (ViewCompat.isLaidOut(mAppBarLayout)) {
            AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();

            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback()
            {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout)
                {
                    return allowed;
                }
            });

        }
    }

    /**
     * Applies one flag to both the app bar drag setting and the nested scroll view.
     */
    private void enableOrDisableScroll(final boolean enabled) {
        enableAppBarScroll(enabled);
        mNestedScrollView.setNestedScrollingEnabled(enabled);
    }

    @Override
    public void onProductLoaded(final Sellable sellable)
    {
        mHeaderText.setText(sellable.getAppData().getHeader().toUpperCase());
        // The price including VAT is formatted by a NumberConverter chosen for the sellable's own
        // currency code.
        mPriceText.setText(NumberConverter.getInstance(this, sellable.getCurrencyCode()).getCurrency(sellable.getPriceInclVat()));
        mBodyText.setText(sellable.getAppData().getDescription());
        // The check needs the laid-out body text, so it waits for a global layout pass. If the
        // laid-out text equals the full description, nothing was truncated and the header's
        // drawables and click handler are removed; otherwise scrolling is turned off.
        mBodyText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (mBodyText.getLayout().getText().toString().equals(sellable.getAppData().getDescription()))
                {
                    mHeaderText.setCompoundDrawables(null, null, null, null);
                    mHeaderText.setOnClickListener(null);
                }
                else
                {
                    enableOrDisableScroll(false);
                }
                // Removed after the first pass so the check does not rerun on every later layout
                // change.
                removeOnGlobalLayoutListener(mBodyText, this);
            }
        });
    }

    @Override
    public void onAmountChanged(Sellable sellable, int amount)
    {
        // With a null sellable the total price text keeps its previous value.
        if (sellable != null)
        {
            // The total text is set from the sellable's price including VAT, formatted for its
            // currency.
            mTotalPriceText.setText(NumberConverter.getInstance(this, sellable.getCurrencyCode()).getCurrency(sellable.getPriceInclVat()));
        }
    }
}

/*
 * Shows one wallet product for redemption and is opened with a shared-image transition from a list
 * item. The product is looked up by id in the cached CustomerProducts file, and its image and name
 * fill the collapsing header and the toolbar. After creation the id goes to the presenter, and
 * onProductLoaded then decides from the product's quantity whether an amount spinner appears. The
 * presenter also builds the button bar, and the toolbar appears with a scale-in animation one
 * second after creation.
 */
package dk.oblarel.venue.mvp.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.GoogleAnalyticsHandler;
import dk.oblarel.venue.handlers.StorageHandler;
import dk.oblarel.venue.models.datamodels.ActivityTransitionViewModel;
import dk.oblarel.venue.models.venueapi.CustomerProducts;
import dk.oblarel.venue.models.venueapi.Product;
import dk.oblarel.venue.mvp.contracts.RedeemProductFlowContract;
import dk.oblarel.venue.mvp.presenters.RedeemProductFlowPresenter;
import dk.oblarel.venue.mvp.views.activities.base.BaseActivity;
import dk.oblarel.venue.utils.ImageLoadHelper;
import dk.oblarel.venue.widget.VenueImageView;
import dk.oblarel.venue.widget.VenueSingleLineTextView;
import dk.oblarel.venue.widget.VenueSpinner;
import dk.oblarel.venue.widget.VenueTextView;

public class RedeemProductFlowActivity extends BaseActivity<RedeemProductFlowContract.PresenterOps> implements RedeemProductFlowContract.RequiredViewOps {

    private VenueSingleLineTextView mHeaderText;
    private VenueSpinner mVenueSpinner;
    private VenueTextView mSpinnerText;
    private VenueTextView mToolbarTitle;

    private View mAmountLayout;
    private View mVenueButtonBar;

    private Toolbar mToolbar;

    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private AppBarLayout mAppBarLayout;
    private ScrollView mNestedScrollView;
    private VenueImageView mImageView;

    /**
     * Product id taken from the PRODUCT_ID extra, 0 when the extra is missing; it is read in
     * onCreate and passed to the presenter in onPostCreate.
     */
    private long mItemId;

    /**
     * The int id is widened to long because onCreate reads it with getLongExtra, which returns the
     * default 0 for an extra stored as an int.
     */
    public static void navigate(AppCompatActivity activity, int itemId, View transitionImage, ActivityTransitionViewModel activityTransitionViewModel) {
        Intent intent = new Intent(activity, RedeemProductFlowActivity.class);
        intent.putExtra("PRODUCT_ID", (long) itemId);
        intent.putExtra("ACTIVITY_TRANSITION_IMAGE", activityTransitionViewModel.getImage());
        intent.putExtra("ACTIVITY_TRANSITION_TITLE", activityTransitionViewModel.getTitle());

        // The shared element name "ACTIVITY_TRANSITION_IMAGE" must match the transition name of
        // the image view in this screen's layout, or the image won't animate across.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                    transitionImage, "ACTIVITY_TRANSITION_IMAGE");

        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    @Override
    protected void initializePresenter() {
        mPresenter = new RedeemProductFlowPresenter(this, this);
    }

    @Override
    protected void reinitializePresenter() {
    }

    @Override
    protected void defineParentLayout() {
        mLayoutView = findViewById(R.id.main_content);
    }

    @Override
    protected void sendToGoogleAnalytics() {
        mAnalytics.logEvent("select_content", GoogleAnalyticsHandler.ContentType.REDEEM_PRODUCT_FLOW);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivityTransitions();
        setContentView(R.layout.activity_redeem_product);

        CustomerProducts cachedProducts = StorageHandler.getInstance(this).readFile(CustomerProducts.class, "Cache", "CustomerProducts");
        mItemId = getIntent().getLongExtra("PRODUCT_ID", 0);

        // Fallback for when the cache file is missing or holds no product with mItemId. For
        // example, with cached ids 4 and 9 and mItemId 7 the loop ends without a break, and the
        // screen is filled from this freshly constructed Product.
        Product product = new Product();

        if (cachedProducts != null) {
            for (Product productItem : cachedProducts.getProducts()) {
                if (productItem.getId() == mItemId) {
                    product = productItem;
                    break;
                }
            }
        }

        mAppBarLayout = findViewById(R.id.appBarLayout);
        mImageView = findViewById(R.id.backgroundImage);

        ImageLoadHelper.load(this, mImageView, product.getBackgroundImage());

        mHeaderText = findViewById(R.id.headerText);
        mHeaderText.setText(product.getProductName());

        mAmountLayout = findViewById(R.id.amountLayout);

        // Set toolbar bound to activity
        mToolbar = findViewById(R.id.toolbar);
        mToolbarTitle = findViewById(R.id.toolbarTitle);
        mToolbarTitle.setText(product.getProductName());

        mCollapsingToolbarLayout = findViewById(R.id.collapsingToolbar);

        mNestedScrollView = findViewById(R.id.scroll);

        setSupportActionBar(mToolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Enable the home button to move backwards
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Hide the ActionBar's default title
            actionBar.setDisplayShowTitleEnabled(false);
        }

        mVenueSpinner = findViewById(R.id.productAmount);
        mSpinnerText = findViewById(R.id.productAmountText);

        mVenueButtonBar = findViewById(R.id.buttonbar_one_button_full_container);
        // The presenter builds the button bar inside the view returned by getLayoutView(), not
        // from the mVenueButtonBar field.
        mPresenter.onVenueButtonBarInit(getLayoutView());

        // Resumes a postponed enter transition only after the image and texts are set, so the
        // shared image animates into a filled-in screen.
        supportStartPostponedEnterTransition();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        ((RedeemProductFlowPresenter) mPresenter).setProduct(mItemId);
        // A Handler created here uses the current thread's looper, so the runnable changes the
        // toolbar on the UI thread 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mToolbar.setAnimation(AnimationUtils.loadAnimation(RedeemProductFlowActivity.this, R.anim.anim_scale_in));
                mToolbar.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    /**
     * Acts only once the app bar has been laid out. It installs a new behaviour whose drag
     * callback refuses every drag, so dragging on the app bar itself can't collapse or expand it.
     */
    private void enableAppBarScroll(boolean isEnabled) {
        if (ViewCompat.isLaidOut(mAppBarLayout)) {
          CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
            AppBarLayout.Behavior appBarLayoutBehaviour = new AppBarLayout.Behavior();
            appBarLayoutBehaviour.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    return false;
                }
            });
            params.setBehavior(appBarLayoutBehaviour);
        }
    }

    private void enableOrDisableScroll(boolean isEnabled) {
        //Disable scroll on the appbarlayout.
        enableAppBarScroll(isEnabled);
        //Same thing on the nestedscrollview
        mNestedScrollView.setNestedScrollingEnabled(isEnabled);
    }

    @Override
    public void onProductLoaded(Product product) {
        // The spinner is shown only for more than one unit. With quantity 3 it is set up with 3
        // and shown with its label; with quantity 1 or 0 both are hidden with GONE, so they take
        // no space.
        if (product.getQuantity() > 1) {
            mPresenter.onVenueSpinnerInit(mVenueSpinner, product.getQuantity());
            mVenueSpinner.setVisibility(View.VISIBLE);
            mSpinnerText.setVisibility(View.VISIBLE);
        } else {
            mVenueSpinner.setVisibility(View.GONE);
            mSpinnerText.setVisibility(View.GONE);
        }
    }
}

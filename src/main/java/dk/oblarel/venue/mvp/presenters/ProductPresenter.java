/*
 * Presenter for the product screen that passes its context and view to BasePresenter, adds no
 * behavior of its own and ignores configuration changes.
 */
package dk.oblarel.venue.mvp.presenters;

import android.content.Context;

import dk.oblarel.venue.mvp.contracts.ProductContract;
import dk.oblarel.venue.mvp.presenters.base.BasePresenter;

public class ProductPresenter extends BasePresenter<Context, ProductContract.RequiredViewOps>
        implements ProductContract.PresenterOps {

    public ProductPresenter(Context appContext, ProductContract.RequiredViewOps viewOps) {
        super(appContext, viewOps);
    }

    @Override
    public void onConfigurationChanged(ProductContract.RequiredViewOps viewOps) {

    }
}

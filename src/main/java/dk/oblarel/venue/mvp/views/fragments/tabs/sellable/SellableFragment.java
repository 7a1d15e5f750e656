/*
 * Shows the sellable items of one category as a swipe-to-refresh list. newInstance stores the
 * category id in the arguments, onCreateView builds a SellablePresenter with it, and loadData
 * hands each refresh to that presenter. The presenter answers through onSellableProductsLoaded,
 * which rebuilds the rows from scratch and sends every row click on to the shared global click
 * listener.
 */
package dk.oblarel.venue.mvp.views.fragments.tabs.sellable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.venueapi.Sellable;
import dk.oblarel.venue.mvp.views.fragments.tabs.common.SwipeToRefreshListFragmentBase;
import dk.oblarel.venue.mvp.views.listitems.SellableViewHolder;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;

import java.util.Collections;
import java.util.List;

public class SellableFragment extends SwipeToRefreshListFragmentBase {

    private static final String EXTRAS_KEY_CATEGORYID = "EXTRAS_KEY_CATEGORYID";

    private SellablePresenter mPresenter;

    /**
     * Use this rather than the plain constructor: onCreateView reads the category id from the
     * arguments and would fail if no arguments were set.
     */
    public static SellableFragment newInstance(String categoryid) {
        SellableFragment fragment = new SellableFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRAS_KEY_CATEGORYID, categoryid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A new presenter is made each time the view is made, so a new view gets a presenter bound
        // to the current context and the id stored by newInstance.
        mPresenter = new SellablePresenter(getContext(), this, getArguments().getString(EXTRAS_KEY_CATEGORYID));
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        return view;
    }

    @Override
    protected void loadData(boolean silent) {
        mPresenter.loadData(silent);
    }

    /**
     * Clears all rows and hides the empty label first, so a reload replaces rather than appends. A
     * null list is treated as empty: null gives zero rows and shows the no-sellables label.
     */
    public void onSellableProductsLoaded(List<Sellable> sellables) {
        mMergeAdapter.clear();
        mNoElementsTextView.setVisibility(View.GONE);
        for (Sellable sellable : sellables != null ? sellables : Collections.<Sellable>emptyList()) {
            SellableViewHolder viewHolder = new SellableViewHolder(
                    LayoutInflater.from(getContext()).inflate(R.layout.listitem_sellable_view_item,
                            null), sellable, new BaseViewHolder.OnClickListener() {
                @Override
                public void onClick(Onclick onclick) {
                    getGlobalClickListener().onClickItem(onclick);
                }
            });
            mMergeAdapter.addView(viewHolder.getView());
        }

        if (mMergeAdapter.getItemCount() == 0) {
            mNoElementsTextView.setText(getString(R.string.label_no_sellable_elements));
            mNoElementsTextView.setVisibility(View.VISIBLE);
        }
        onLoadDone();
    }
}

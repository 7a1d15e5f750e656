/*
 * Lists vouchers in a swipe-to-refresh list. newInstance stores the tab configuration as
 * arguments, onCreateView makes a VoucherPresenter tied to this fragment, and loadData forwards
 * each refresh to it. The presenter answers with onVouchersLoaded, which replaces every row and
 * sends row clicks to the shared global click listener.
 */
package dk.oblarel.venue.mvp.views.fragments.tabs.voucher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.venueapi.Voucher;
import dk.oblarel.venue.models.venueapi.config.TabConfiguration;
import dk.oblarel.venue.mvp.views.fragments.tabs.common.SwipeToRefreshListFragmentBase;
import dk.oblarel.venue.mvp.views.listitems.VoucherViewHolder;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;

import java.util.Collections;
import java.util.List;

public class VoucherFragment extends SwipeToRefreshListFragmentBase {

    private static final String EXTRAS_KEY_TABCONFIGURATION = "EXTRAS_KEY_TABCONFIGURATION";

    private VoucherPresenter mPresenter;

    /**
     * Builds the fragment with its arguments set, so Android can restore them when it recreates
     * the fragment.
     */
    public static VoucherFragment newInstance(TabConfiguration tabConfiguration) {
        VoucherFragment fragment = new VoucherFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRAS_KEY_TABCONFIGURATION, tabConfiguration);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mPresenter = new VoucherPresenter(getContext(), this);
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        return view;
    }

    @Override
    protected void loadData(boolean silent) {
        mPresenter.loadData(silent);
    }

    /**
     * Clears the adapter and hides the empty label before adding rows, so repeated loads never
     * stack; null is read as an empty list, and an empty result shows the no-vouchers label.
     */
    public void onVouchersLoaded(List<Voucher> vouchers) {
        mMergeAdapter.clear();
        mNoElementsTextView.setVisibility(View.GONE);
        for (Voucher voucher : vouchers != null ? vouchers : Collections.<Voucher>emptyList()) {
            VoucherViewHolder viewHolder = new VoucherViewHolder(
                    LayoutInflater.from(getContext()).inflate(R.layout.listitem_voucher_view_item,
                            null), voucher, new BaseViewHolder.OnClickListener() {
                @Override
                public void onClick(Onclick onclick) {
                    getGlobalClickListener().onClickItem(onclick);
                }
            }
            );
            mMergeAdapter.addView(viewHolder.getView());
        }

        // The count is read after the loop, so it reflects only the rows added by this call.
        if (mMergeAdapter.getItemCount() == 0) {
            mNoElementsTextView.setText(getString(R.string.label_no_voucher_elements));
            mNoElementsTextView.setVisibility(View.VISIBLE);
        }
        onLoadDone();
    }
}

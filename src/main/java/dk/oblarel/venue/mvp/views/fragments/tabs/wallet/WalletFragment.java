/*
 * Shows the customer's wallet, grouping owned season cards, events, products and vouchers into one
 * swipe-to-refresh list, with a top-bar view that opens multi-product redemption. onCreateView
 * makes a WalletPresenter and wires the top bar; loadData clears the list and asks the presenter
 * to load, and reload repeats a silent load when a view exists. The presenter replies through
 * onCustomerProductsLoaded, which appends rows in a fixed order and relies on loadData having
 * cleared the adapter first. Each row forwards its clicks to the global click listener.
 */
package dk.oblarel.venue.mvp.views.fragments.tabs.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.venueapi.CustomerEvents;
import dk.oblarel.venue.models.venueapi.CustomerProducts;
import dk.oblarel.venue.models.venueapi.CustomerSeasonCards;
import dk.oblarel.venue.models.venueapi.Event;
import dk.oblarel.venue.models.venueapi.Product;
import dk.oblarel.venue.models.venueapi.SeasonCard;
import dk.oblarel.venue.models.venueapi.Voucher;
import dk.oblarel.venue.models.venueapi.config.TabConfiguration;
import dk.oblarel.venue.mvp.views.activities.RedeemProductMultiActivity;
import dk.oblarel.venue.mvp.views.fragments.SeasonCardHelper;
import dk.oblarel.venue.mvp.views.fragments.tabs.IReloadableTabFragment;
import dk.oblarel.venue.mvp.views.fragments.tabs.common.SwipeToRefreshListFragmentBase;
import dk.oblarel.venue.mvp.views.listitems.CustomerEventViewHolder;
import dk.oblarel.venue.mvp.views.listitems.CustomerProductViewHolder;
import dk.oblarel.venue.mvp.views.listitems.CustomerSeasonCardViewHolder;
import dk.oblarel.venue.mvp.views.listitems.CustomerVoucherViewHolder;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;

import java.util.List;

public class WalletFragment extends SwipeToRefreshListFragmentBase implements IReloadableTabFragment {

    private static final String EXTRAS_KEY_TABCONFIGURATION = "EXTRAS_KEY_TABCONFIGURATION";

    private WalletPresenter mPresenter;
    /**
     * The top-bar view inside fragment_list; onCustomerProductsLoaded sets it visible or gone from
     * the product count.
     */
    private View mMultiRedeem;

    /**
     * Puts the tab configuration into the arguments so they survive fragment recreation.
     */
    public static WalletFragment newInstance(TabConfiguration tabConfiguration) {
        WalletFragment fragment = new WalletFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRAS_KEY_TABCONFIGURATION, tabConfiguration);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mPresenter = new WalletPresenter(getContext(), this);
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        // Must run on the inflated view before it is returned, because onCustomerProductsLoaded
        // changes mMultiRedeem's visibility and would fail if it were still null.
        initRedeemButton(view);

        return view;
    }

    private void initRedeemButton(View view) {
        // The tap target is the whole top-bar layout, not a button inside it; a tap opens
        // RedeemProductMultiActivity with no extras.
        mMultiRedeem = view.findViewById(R.id.topBarLayout);
        mMultiRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), RedeemProductMultiActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Main reloads the wallet when a purchase or redemption sends the user back to it; a wallet
     * whose view is not made yet loads when it is.
     */
    @Override
    public void reload() {
        if (getView() != null) {
            loadData(true);
        }
    }

    @Override
    protected void loadData(boolean silent) {
        // Clearing here, rather than in the result callback as the other tabs do, means old rows
        // vanish as soon as a load starts and onCustomerProductsLoaded only ever appends.
        mMergeAdapter.clear();
        mNoElementsTextView.setVisibility(View.GONE);
        mPresenter.loadData(silent);
    }

    /**
     * Appends rows in the order season cards, events, products, vouchers, then shows the no-wallet
     * label if none were added and notifies the adapter before onLoadDone. It assumes the four
     * collections from customerProducts are non-null, since each is iterated or sized directly.
     */
    public void onCustomerProductsLoaded(CustomerProducts customerProducts) {

        //Handle season card
        for (CustomerSeasonCards customerSeasonCards : customerProducts.getSeasons()) {
            // Each season card group is split by the boolean passed to SeasonCardHelper, and each
            // non-empty list becomes its own row. For example, a group whose false list holds two
            // cards and whose true list holds one yields two rows, tagged NORMAL and LEND.
            List<SeasonCard> seasonCardsNormal = SeasonCardHelper.getSeasonCards(customerSeasonCards, false);
            List<SeasonCard> seasonCardsLend = SeasonCardHelper.getSeasonCards(customerSeasonCards, true);

            if (seasonCardsNormal != null && seasonCardsNormal.size() > 0) {
                // A new group object is built from customerSeasonCards and then given only this
                // branch's cards; the lend branch below builds its own from the same source.
                CustomerSeasonCards seasonCardListItem = new CustomerSeasonCards(customerSeasonCards);
                seasonCardListItem.setSeasoncards(seasonCardsNormal);

                CustomerSeasonCardViewHolder viewHolder = new CustomerSeasonCardViewHolder(
                        LayoutInflater.from(getContext()).inflate(R.layout.listitem_customer_seasoncard_view_item, null),
                        seasonCardListItem,
                        "CALL_SEASONCARD_DETAILS_NORMAL",
                        new BaseViewHolder.OnClickListener() {
                            @Override
                            public void onClick(Onclick onclick) {
                                getGlobalClickListener().onClickItem(onclick);
                            }
                        });
                mMergeAdapter.addView(viewHolder.getView());
            }
            if (seasonCardsLend != null && seasonCardsLend.size() > 0) {
                CustomerSeasonCards seasonCardListItem = new CustomerSeasonCards(customerSeasonCards);
                seasonCardListItem.setSeasoncards(seasonCardsLend);

                CustomerSeasonCardViewHolder viewHolder = new CustomerSeasonCardViewHolder(
                        LayoutInflater.from(getContext()).inflate(R.layout.listitem_customer_seasoncard_view_item, null),
                        seasonCardListItem,
                        "CALL_SEASONCARD_DETAILS_LEND",
                        new BaseViewHolder.OnClickListener() {
                            @Override
                            public void onClick(Onclick onclick) {
                                getGlobalClickListener().onClickItem(onclick);
                            }
                        });
                mMergeAdapter.addView(viewHolder.getView());
            }
        }

        //Handle events
        for (CustomerEvents customerEvents : customerProducts.getEvents()) {
            // An event row needs the matching Event looked up by id; customer events with no match
            // are skipped and add no row.
            Event cachedEvent = customerProducts.locateEvent(customerEvents.getId());
            if(cachedEvent != null) {
                CustomerEventViewHolder viewHolder = new CustomerEventViewHolder(
                        LayoutInflater.from(getContext()).inflate(R.layout.listitem_customer_event_view_item,
                                null), customerEvents, cachedEvent,new BaseViewHolder.OnClickListener() {
                    @Override
                    public void onClick(Onclick onclick) {
                        getGlobalClickListener().onClickItem(onclick);
                    }
                });

                mMergeAdapter.addView(viewHolder.getView());
            }
        }

        //Handle products
        if(customerProducts.getProducts().size() != 0) {

            // The top bar shows only with two or more products: two products make it visible,
            // exactly one hides it.
            if(customerProducts.getProducts().size() > 1) {
                mMultiRedeem.setVisibility(View.VISIBLE);
            } else {
                mMultiRedeem.setVisibility(View.GONE);
            }

            for (Product product : customerProducts.getProducts()) {
                CustomerProductViewHolder viewHolder = new CustomerProductViewHolder(
                        LayoutInflater.from(getContext()).inflate(R.layout.listitem_customer_product_view_item,
                                null), product, new BaseViewHolder.OnClickListener() {
                    @Override
                    public void onClick(Onclick onclick) {
                        getGlobalClickListener().onClickItem(onclick);
                    }
                });
                mMergeAdapter.addView(viewHolder.getView());
            }
        }

        //Handle vouchers
        for (Voucher voucher : customerProducts.getVouchers()) {
            // Vouchers come last and are added without any filter.
            CustomerVoucherViewHolder viewHolder = new CustomerVoucherViewHolder(
                    LayoutInflater.from(getContext()).inflate(R.layout.listitem_customer_voucher_view_item,
                            null), voucher, new BaseViewHolder.OnClickListener() {
                @Override
                public void onClick(Onclick onclick) {
                    getGlobalClickListener().onClickItem(onclick);
                }
            });

            mMergeAdapter.addView(viewHolder.getView());
        }

        // The count covers every group above, so the label appears only when all four added
        // nothing.
        if (mMergeAdapter.getItemCount() == 0) {
            mNoElementsTextView.setText(getString(R.string.label_no_wallet_elements));
            mNoElementsTextView.setVisibility(View.VISIBLE);
        }

        // Notifies the adapter once all rows are in, then onLoadDone ends the load.
        mMergeAdapter.notifyDataSetChanged();
        onLoadDone();
    }
}

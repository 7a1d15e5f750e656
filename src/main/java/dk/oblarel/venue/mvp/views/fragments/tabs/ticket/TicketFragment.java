/*
 * Shows events as a swipe-to-refresh list and can show short snackbar messages. newInstance puts
 * the tab configuration in the arguments, onCreateView builds a TicketPresenter for this fragment,
 * and loadData passes each refresh, silent or not, to it. Results come back through
 * onEventElementsLoaded, which rebuilds every row and routes row clicks to the global click
 * listener; showSnackBar is the other view call open to callers.
 */
package dk.oblarel.venue.mvp.views.fragments.tabs.ticket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.venueapi.Event;
import dk.oblarel.venue.models.venueapi.config.TabConfiguration;
import dk.oblarel.venue.mvp.views.fragments.tabs.common.SwipeToRefreshListFragmentBase;
import dk.oblarel.venue.mvp.views.listitems.EventViewHolder;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;

import java.util.Collections;
import java.util.List;

public class TicketFragment extends SwipeToRefreshListFragmentBase {

    private static final String EXTRAS_KEY_TABCONFIGURATION = "EXTRAS_KEY_TABCONFIGURATION";

    private TicketPresenter mPresenter;

    public static TicketFragment newInstance(TabConfiguration tabConfiguration) {
        TicketFragment fragment = new TicketFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRAS_KEY_TABCONFIGURATION, tabConfiguration);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Created after the base onCreateView runs, with a fresh presenter for each new view.
        mPresenter = new TicketPresenter(getContext(), this);
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        return view;
    }

    @Override
    protected void loadData(boolean silent) {
        mPresenter.loadData(silent);
    }

    /**
     * Drops the message when the fragment has no view, which is the case before onCreateView
     * returns and after the view is destroyed, since Snackbar needs a view to attach to.
     */
    public void showSnackBar(String message) {
        if (getView() != null) {
            Snackbar snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    /**
     * Rebuilds the list: all old rows go first, a null list counts as empty, and with zero events
     * the no-events label is shown before onLoadDone ends the load.
     */
    public void onEventElementsLoaded(List<Event> events) {
        mMergeAdapter.clear();
        mNoElementsTextView.setVisibility(View.GONE);
        for (Event event : events != null ? events : Collections.<Event>emptyList()) {
            EventViewHolder viewHolder = new EventViewHolder(
                    LayoutInflater.from(getContext()).inflate(R.layout.listitem_event_view_item,
                            null), event, new BaseViewHolder.OnClickListener() {
                @Override
                public void onClick(Onclick onclick) {
                    // The listener is fetched at click time, so each click goes to whatever global
                    // listener is set then.
                    getGlobalClickListener().onClickItem(onclick);
                }
            });
            mMergeAdapter.addView(viewHolder.getView());
        }

        if (mMergeAdapter.getItemCount() == 0) {
            mNoElementsTextView.setText(getString(R.string.label_no_events_elements));
            mNoElementsTextView.setVisibility(View.VISIBLE);
        }
        onLoadDone();
    }
}

package dk.oblarel.venue.mvp.views.fragments.tabs.common;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dk.oblarel.venue.R;
import dk.oblarel.venue.mvp.views.activities.MainActivity;
import dk.oblarel.venue.mvp.views.adapters.RecyclerViewMergeAdapter;
import dk.oblarel.venue.widget.VenueRecyclerView;
import dk.oblarel.venue.widget.VenueTextView;

/**
 * This is basically an extension of {@link Fragment} that adds common behavior between the fragments
 */
public abstract class SwipeToRefreshListFragmentBase extends Fragment {

    protected VenueTextView mNoElementsTextView;
    private RelativeLayout mLoadingPanel;
    private VenueRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeContainer;

    protected RecyclerViewMergeAdapter mMergeAdapter;

    public SwipeToRefreshListFragmentBase() {

    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Must run first: every step below uses the fields it sets, so overrides must still set
        // them.
        findViews(rootView);

        // Setup RecyclerView with merge adapter
        mMergeAdapter = new RecyclerViewMergeAdapter();
        // A new merge adapter is created on every view creation but is attached only in
        // onLoadDone, so the list shows nothing until data arrives.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        //Refresh setup
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A user swipe forces a server fetch; the first load below passes false.
                loadData(true);
            }
        });

        loadData(false);
    }

    /**
     * Default function for finding views from {@param rootView} of {@code View}
     * @param rootView Provides the containing view of elements
     */
    protected void findViews(View rootView) {
        mNoElementsTextView = rootView.findViewById(R.id.noElementsTextView);
        mLoadingPanel = rootView.findViewById(R.id.loadingPanel);
        mRecyclerView = rootView.findViewById(R.id.list);
        mSwipeContainer = rootView.findViewById(R.id.swipeContainer);
    }

    /**
     * Gets the global interface to {@link IGlobalClickListener}
     * @return {@link IGlobalClickListener}
     */
    protected IGlobalClickListener getGlobalClickListener() {
        // The host must be MainActivity or the cast throws; its presenter serves as the click
        // listener.
        return ((MainActivity)getActivity()).getPresenter();
    }

    /**
     * Implementations must end by calling onLoadDone, or the loading panel and refresh spinner
     * stay on screen.
     */
    protected abstract void loadData(boolean forceReloadDataFromServer);

    /**
     * Handles actions on when data is loaded and ready to display
     */
    public void onLoadDone() {
        // The adapter is set again on every load so the list binds to the merge adapter's current
        // contents.
        mRecyclerView.setAdapter(mMergeAdapter);
        mRecyclerView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_scale_in));
        mRecyclerView.setVisibility(View.VISIBLE);

        mLoadingPanel.setVisibility(View.GONE);
        // Stops the pull-to-refresh spinner started by a swipe.
        mSwipeContainer.setRefreshing(false);
    }

    /**
     * Ends a load that failed: the list stops loading, keeps the rows it shows, and the failure is
     * shown.
     */
    public void onLoadFailed() {
        onLoadDone();
        Toast.makeText(getContext(), R.string.general_error_network, Toast.LENGTH_SHORT).show();
    }
}

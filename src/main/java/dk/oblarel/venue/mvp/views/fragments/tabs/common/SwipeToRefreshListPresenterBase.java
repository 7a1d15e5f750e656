package dk.oblarel.venue.mvp.views.fragments.tabs.common;

/**
 * Common presenter interface for fragments based on SwipeToRefreshListFragmentBase
 */
public interface SwipeToRefreshListPresenterBase {
    /**
     * forceReloadDataFromServer is true for a user swipe and false for the first load.
     */
    void loadData(boolean forceReloadDataFromServer);
}

package dk.oblarel.venue.mvp.views.fragments.tabs;

/**
 * Every Fragment from a TAB that should be able reload data should implement this interface
 */
public interface IReloadableTabFragment {
    /**
     * Asks the tab to load its data again, as decided by each fragment.
     */
    void reload();
}

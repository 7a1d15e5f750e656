package dk.oblarel.venue.mvp.views.fragments.base;

/**
 * To be implemented by every Fragment to get a common interface for basic operations
 */
public interface IFragmentOps {
    /**
     * Shows a short message to the user; implementations may drop it.
     */
    void showSnackBar(String message);
}

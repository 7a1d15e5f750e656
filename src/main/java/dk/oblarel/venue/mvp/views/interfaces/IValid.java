package dk.oblarel.venue.mvp.views.interfaces;

/**
 * Interface for validating a single piece of data in a form.
 */

public interface IValid {
    /**
     * Returns true when this field's current value passes its check.
     */
    boolean isValid();
}

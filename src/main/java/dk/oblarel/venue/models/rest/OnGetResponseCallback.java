/*
 * Callback contract: onSuccess receives a typed result, onError receives the failure.
 */
package dk.oblarel.venue.models.rest;

public interface OnGetResponseCallback<T> {
    void onSuccess(final T result);
    void onError(final Throwable t);
}

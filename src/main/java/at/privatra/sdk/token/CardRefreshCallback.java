/*
 * Wraps another result callback for a card refresh: on success it reads the current card
 * reference, calls manager.unlockPin with it, and reports the current card reference read again
 * afterwards. Errors from the refresh are passed on unchanged.
 */
package at.privatra.sdk.token;

import java.util.List;

class CardRefreshCallback implements BCTokenManager.BCTokenResultCallback {

    final TokenManagerImpl manager;
    final BCTokenManager.BCTokenResultCallback callback;

    CardRefreshCallback(TokenManagerImpl manager, BCTokenManager.BCTokenResultCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onResult(Object result) {
        List<BCCard> cards = (List<BCCard>) result;

        String originalReference = manager.tokenStore.getCurrentCardReference();
        try {
            // Any exception here becomes a new BCTokenException carrying only its message, handed
            // to the wrapped callback's onError.
            manager.unlockPin(originalReference);
            callback.onResult(manager.tokenStore.getCurrentCardReference());
        } catch (Exception e) {
            callback.onError(new BCTokenException(e.getMessage()));
        }
    }

    @Override
    public void onError(BCTokenException exception) {
        callback.onError(exception);
    }
}

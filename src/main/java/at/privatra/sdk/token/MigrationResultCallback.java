/*
 * Receives the card-list result after a migration. Both outcomes call
 * TokenManagerImpl.finishCallback with the task's manager and stored value, so neither the error
 * nor the returned cards are used here.
 */
package at.privatra.sdk.token;

import java.util.List;

class MigrationResultCallback implements BCTokenManager.BCTokenResultCallback<List<? extends BCCard>> {
    final BCTokenManagerCallbackTask task;

    MigrationResultCallback(BCTokenManagerCallbackTask bCTokenManagerCallbackTask) {
        this.task = bCTokenManagerCallbackTask;
    }

    @Override
    public void onError(BCTokenException bCTokenException) {
        // The error is not passed on. The task finishes exactly as it does on success.
        TokenManagerImpl.finishCallback(this.task.manager, this.task.value);
    }

    @Override
    public void onResult(List<? extends BCCard> cards) {
        TokenManagerImpl.finishCallback(this.task.manager, this.task.value);
    }
}

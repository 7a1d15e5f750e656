package at.privatra.sdk.token;

/**
 * A result that the manager hands to its pending callback once a background step has finished.
 */
class BCTokenManagerCallbackTask {
    final TokenManagerImpl manager;
    /**
     * The result to deliver. finishCallback casts it to Boolean.
     */
    final Object value;

    BCTokenManagerCallbackTask(TokenManagerImpl manager, Object value) {
        this.manager = manager;
        this.value = value;
    }
}

package at.privatra.sdk.ui.features.vas

/**
 * Nothing to be implemented here.
 */
internal object MinimizeRunnable : Runnable {
    /**
     * Nothing to be don here.
     */
    override fun run() {}
}

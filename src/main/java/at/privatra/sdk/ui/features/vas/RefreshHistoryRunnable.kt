package at.privatra.sdk.ui.features.vas

/**
 * Nothing to be implemented here.
 */
internal object RefreshHistoryRunnable : Runnable {
    /**
     * Nothing to be done here.
     */
    override fun run() {}
}

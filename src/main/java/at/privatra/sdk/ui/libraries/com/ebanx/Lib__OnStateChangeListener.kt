package at.privatra.sdk.ui.libraries.com.ebanx

/**
 * Told when a [Lib__SwipeButton] turns active (swiped to the end) or back to inactive.
 */
interface Lib__OnStateChangeListener {
    /**
     * Called only when the state changes, so never twice in a row with the same value.
     */
    fun onStateChange(active: Boolean)
}

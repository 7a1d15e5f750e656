package at.privatra.sdk.ui.features.payment

import at.privatra.sdk.ui.business.models.BCUiError

/**
 * Function that intentionally ignores the error.
 */
internal object BCUiErrorIgnorer : (BCUiError) -> Unit {

    /**
     * Fills an error callback without any side effect.
     */
    override fun invoke(error: BCUiError) {
        // Nothing to do here.
    }
}

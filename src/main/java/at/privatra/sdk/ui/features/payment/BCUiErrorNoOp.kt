package at.privatra.sdk.ui.features.payment

import at.privatra.sdk.ui.business.models.BCUiError

/**
 * Consumer that intentionally ignores the error request.
 */
internal object BCUiErrorNoOp : (BCUiError) -> Unit {

    /**
     * Behaves like BCUiErrorIgnorer, and calling it has no effect.
     */
    override fun invoke(p1: BCUiError) {
        // Nothing to do here.
    }

}

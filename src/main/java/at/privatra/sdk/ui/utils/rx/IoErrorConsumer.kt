/*
 * Error handler used by subscribeIO; logs each received Throwable through Timber.
 */
package at.privatra.sdk.ui.utils.rx

import io.reactivex.functions.Consumer
import timber.log.Timber

internal object IoErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Timber.e(t)
    }
}

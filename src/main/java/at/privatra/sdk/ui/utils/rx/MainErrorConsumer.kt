/*
 * Error handler used by subscribeMain; logs each received Throwable through Timber.
 */
package at.privatra.sdk.ui.utils.rx

import io.reactivex.functions.Consumer
import timber.log.Timber

internal object MainErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Timber.e(t)
    }
}

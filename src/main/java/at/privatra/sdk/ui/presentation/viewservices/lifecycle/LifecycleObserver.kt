package at.privatra.sdk.ui.presentation.viewservices.lifecycle

import io.reactivex.Observable

/**
 * Lifecycle observer that emits the foreground/background status of the app
 *
 */
interface LifecycleObserver {

    /**
     * In LifecycleObserverImpl, consecutive equal values are emitted only once.
     */
    val isForeground: Observable<Boolean>
}

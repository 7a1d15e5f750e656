/*
 * Maps ON_START to true and ON_STOP to false in a behavior relay, so each new subscriber of
 * isForeground first gets the latest status.
 */
package at.privatra.sdk.ui.presentation.viewservices.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable

class LifecycleObserverImpl : LifecycleObserver, androidx.lifecycle.LifecycleObserver {

    private val foregroundRelay: BehaviorRelay<Boolean> = BehaviorRelay.create()

    /**
     * Repeated equal values, such as two starts in a row, are not emitted again.
     */
    override val isForeground: Observable<Boolean>
        get() = foregroundRelay.distinctUntilChanged()

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        foregroundRelay.accept(false)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        foregroundRelay.accept(true)
    }
}

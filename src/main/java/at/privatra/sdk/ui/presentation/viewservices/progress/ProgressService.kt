/*
 * Controls a progress indicator that can be forced on or off and observed.
 */
package at.privatra.sdk.ui.presentation.viewservices.progress

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.disposables.Disposable

interface ProgressService : Disposable {

    fun forceProgress(isVisible: Boolean)

    fun getProgressVisible(): BehaviorRelay<Boolean>
}

/*
 * Shows and hides a non-cancelable progress dialog on the activity supplied by the provider
 * repository, driven by two relays. forceProgress moves a counter: any positive count shows the
 * dialog, and a count of zero or less pushes false into the visibility relay. That relay is
 * throttled to at most one emission per 250 ms. It hides the dialog only while the counter is not
 * positive. An atomic flag stops repeated show calls from adding a second dialog until hideDialog
 * resets it.
 */
package at.privatra.sdk.ui.presentation.viewservices.progress

import androidx.fragment.app.DialogFragment

import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.presentation.views.progress.ProgressDialog
import at.privatra.sdk.ui.utils.rx.subscribeMain

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class ProgressServiceImpl(private val providerRepository: ProviderRepository) : ProgressService {

    private val disposables = CompositeDisposable()
    private val progressCount: BehaviorRelay<Int> = BehaviorRelay.createDefault(0)
    private val progressVisible: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)

    private val dialogShowing = AtomicBoolean(false)

    init {
        progressVisible.throttleLatest(250, TimeUnit.MILLISECONDS).subscribeMain { visibleRequested ->
            when {
                visibleRequested -> {
                    showDialog()
                }
                // A false value is ignored while the counter is still positive, so count 2 with
                // false keeps the dialog open.
                !visibleRequested && progressCount.value!! <= 0 -> {
                    hideDialog()
                }
            }
        }
        progressCount.subscribeMain { progressCount ->
            when {
                progressCount > 0 -> {
                    showDialog()
                }
                else -> {
                    progressVisible.accept(false)
                }
            }
        }
    }

    private fun hideDialog() {
        // Throws when no context provider or activity is available.
        val activity = providerRepository.contextProvider?.activity ?: throw Exception("Context provider provider not set!")
        val dialog = activity.supportFragmentManager.findFragmentByTag(DIALOG_TAG) as? DialogFragment
        dialog?.dismissAllowingStateLoss()
        dialogShowing.set(false)
    }

    private fun showDialog() {
        if (dialogShowing.compareAndSet(false, true)) {
            val dialogFragment = ProgressDialog.createInstance()
            dialogFragment.isCancelable = false
            val activity = providerRepository.contextProvider?.activity ?: throw Exception("Context provider provider not set!")
            activity.supportFragmentManager.beginTransaction().add(dialogFragment, DIALOG_TAG).commitAllowingStateLoss()
        }
    }

    override fun dispose() {
        disposables.dispose()
    }

    override fun getProgressVisible(): BehaviorRelay<Boolean> = progressVisible

    override fun isDisposed() = disposables.isDisposed

    override fun forceProgress(isVisible: Boolean) {
        // Each call adds 1 or subtracts 1, so two true calls followed by one false leave the count
        // at 1 and the dialog shown.
        progressCount.accept(progressCount.value!! + if (isVisible) 1 else -1)
    }

    companion object {
        private const val DIALOG_TAG = "progress_dialog_fragment"
    }
}

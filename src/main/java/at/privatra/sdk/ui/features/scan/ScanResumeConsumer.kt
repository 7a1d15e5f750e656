package at.privatra.sdk.ui.features.scan

import io.reactivex.functions.Consumer

/**
 * Resumes the camera preview when the view model asks for it.
 */
internal class ScanResumeConsumer(private val fragment: BCUiScanFragmentImpl) : Consumer<Unit> {
    override fun accept(unit: Unit) {
        // The fragment does the resuming; this only reacts to the view model.
        fragment.resumeScanning()
    }
}

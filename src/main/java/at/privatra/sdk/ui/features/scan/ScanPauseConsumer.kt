package at.privatra.sdk.ui.features.scan

import io.reactivex.functions.Consumer

/**
 * Pauses the camera preview when the view model asks for it.
 */
internal class ScanPauseConsumer(private val fragment: BCUiScanFragmentImpl) : Consumer<Unit> {
    override fun accept(unit: Unit) {
        // The fragment does the pausing; this only reacts to the view model.
        fragment.pauseScanning()
    }
}

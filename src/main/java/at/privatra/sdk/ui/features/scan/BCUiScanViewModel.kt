/*
 * Turns camera-permission state, button presses and barcode results into notification events, and
 * tells the fragment when to pause or resume scanning. Permission state is stored in a
 * BehaviorRelay that the permissionService setter fills. The init block maps each input relay or
 * repository stream to posts on notificationRepository or to onPause/onResume, which the fragment
 * subscribes to. Every subscription goes into one CompositeDisposable that is disposed in
 * onCleared.
 */
package at.privatra.sdk.ui.features.scan

import android.Manifest
import android.content.Context

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import at.privatra.sdk.ui.business.models.BCUiCameraPermissionError
import at.privatra.sdk.ui.business.notification.BCUiTrackingEventOnQrCodeScanned
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.bottomsheet.BottomSheetViewEventOnClose
import at.privatra.sdk.ui.features.provider.BCUiCardProvider
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import at.privatra.sdk.ui.presentation.viewservices.dialog.EventDialogClosed
import at.privatra.sdk.ui.presentation.viewservices.permission.PermissionService
import at.privatra.sdk.ui.utils.rx.subscribeIO
import at.privatra.sdk.ui.utils.rx.subscribeMain

import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.disposables.CompositeDisposable

internal class BCUiScanViewModel(
    @Suppress("UNUSED_PARAMETER")
    savedStateHandle: SavedStateHandle,
    val context: Context,
    private val notificationRepository: NotificationRepository,
    private val providerRepository: ProviderRepository
) : ViewModel() {

    val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Each assignment asks the new service about CAMERA; a null service counts as not granted.
     * Either way the result goes through _permissionsGranted, so the error event may follow.
     */
    var permissionService: PermissionService? = null
        set(value) {
            field = value
            _permissionsGranted.accept(
                permissionService?.isPermissionGranted(Manifest.permission.CAMERA) ?: false
            )
        }

    /**
     * Starts empty, so permissionsGranted reads false until the setter has run once.
     */
    private val _permissionsGranted = BehaviorRelay.create<Boolean>()

    val permissionsGranted: Boolean
        get() = _permissionsGranted.value ?: false

    /**
     * PublishRelays do not replay, so a value accepted before someone subscribes is lost; for
     * onPause and onResume, that subscriber is the fragment in onViewCreated.
     */
    val cancelPressed = PublishRelay.create<Unit>()
    val bluetoothPressed = PublishRelay.create<Unit>()
    val onPause = PublishRelay.create<Unit>()
    val onResume = PublishRelay.create<Unit>()

    val scanCallback = object : BarcodeCallback {
        // repeated scans of the same code are ignored
        private var lastText: String? = null
        // A null result or null text is ignored. Only a change from the previous text counts:
        // scanning A, A, B, A posts A, B, A. lastText lasts as long as the view model, so scanning
        // the same code again after a resume posts nothing.
        override fun barcodeResult(result: BarcodeResult?) {
            result?.text?.let {
                if (it != lastText) {
                    lastText = it
                    notificationRepository.post(BCUiScanViewEventOnScan(it))
                    // Pausing the preview stops decoding until a dialog or bottom sheet closes and
                    // onResume fires.
                    onPause.accept(Unit)
                    // With no card provider, the tracking event is still posted, with a null
                    // contractId.
                    val provider: BCUiCardProvider? =
                            providerRepository.cardProvider
                        notificationRepository.post(
                            BCUiTrackingEventOnQrCodeScanned(
                                contractId = provider?.getCurrentContractId()
                            )
                        )
                }
            }
        }

        override fun possibleResultPoints(resultPoints: MutableList<ResultPoint?>?) {
            // no-op
        }
    }

    init {
        // distinctUntilChanged posts an error only when the value changes to false. For the
        // sequence false, false, true, false, errors are posted for the first and fourth values.
        disposables.add(_permissionsGranted.distinctUntilChanged().subscribeMain {
            if (it == false) {
                notificationRepository.post(
                    BCUiScanViewEventOnError(BCUiCameraPermissionError)
                )
            }
        })
        disposables.add(cancelPressed.subscribeMain {
            notificationRepository.post(BCUiScanViewEventOnClose)
        })
        // Besides notifying listeners, pressing Bluetooth pauses the camera, just as a successful
        // scan does.
        disposables.add(bluetoothPressed.subscribeMain {
            notificationRepository.post(BCUiScanViewEventOnBluetoothButton)
            onPause.accept(Unit)
        })
        // These subscriptions run through subscribeIO, while the fragment subscribes to onResume
        // with subscribeMain before it touches the preview.
        disposables.add(notificationRepository.bottomSheetViewEvent.subscribeIO {
            if (it is BottomSheetViewEventOnClose) {
                onResume.accept(Unit)
            }
        })
        disposables.add(notificationRepository.dialogEvent.subscribeIO {
            if (it is EventDialogClosed) {
                onResume.accept(Unit)
            }
        })
    }

    /**
     * Disposing here ends the subscriptions to notificationRepository's long-lived streams when
     * the view model is discarded.
     */
    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}

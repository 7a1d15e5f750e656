/*
 * Shows a camera barcode preview whose scanning is driven by BCUiScanViewModel. When the view is
 * created, the fragment hands its PermissionService to the view model, attaches button listeners,
 * and starts continuous decoding only if camera permission is granted. Both the fragment's own
 * onPause/onResume and the view model's onPause/onResume relays lead to pauseScanning and
 * resumeScanning. Subscriptions live in one CompositeDisposable, which onCreate creates,
 * onDestroyView clears and onDestroy disposes, so onCreate must run before onViewCreated adds to
 * it. The view model and permission service are resolved lazily on first access, after onCreate
 * has initialised the injection modules.
 */
package at.privatra.sdk.ui.features.scan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.injection.KoinComponent
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import at.privatra.sdk.ui.presentation.viewservices.permission.PermissionService
import at.privatra.sdk.ui.utils.rx.subscribeMain

import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup

import io.reactivex.disposables.CompositeDisposable

import org.koin.androidx.viewmodel.ext.android.getStateViewModel
import org.koin.core.parameter.parametersOf

internal class BCUiScanFragmentImpl() : BCUiScanFragment(), KoinComponent {

    companion object {
        fun createInstance(): BCUiScanFragment {
            return BCUiScanFragmentImpl()
        }
    }

    private lateinit var disposables: CompositeDisposable
    private var debug: Int = 0

    /**
     * No locking is needed because this is first read from lifecycle callbacks on the main thread;
     * getStateViewModel supplies the SavedStateHandle the view model's constructor takes.
     */
    private val viewModelLazy = lazy(LazyThreadSafetyMode.NONE) {
        getStateViewModel<BCUiScanViewModel>()
    }

    private val permissionServiceLazy = lazy(LazyThreadSafetyMode.NONE) {
        // The fragment itself is passed as the definition parameter, so the service is built for
        // this fragment instance.
        this.getKoin().get<PermissionService> { parametersOf(this@BCUiScanFragmentImpl) }
    }

    private fun showDebugDialog() {
        val dialogBuilder = AlertDialog.Builder(this.requireContext())
        val dialogView = this.layoutInflater.inflate(R.layout.bcui_debug, null)
        val input = dialogView.findViewById<EditText>(R.id.value)
        dialogBuilder.setTitle("DEBUG VALUE:")
            .setView(dialogView)
            .setPositiveButton(R.string.bcui_button_ok, ManualInputListener(this, input))
            .setNegativeButton(R.string.bcui_button_close, DebugDialogCancelListener.listener)

        val dialog = dialogBuilder.create()
        dialog.show()
    }

    /**
     * Does nothing without camera permission, since the preview was never started. Each lookup is
     * null-safe, so a call after the view is gone is a no-op. Unchecking the torch group keeps the
     * buttons in step with setTorchOff.
     */
    internal fun pauseScanning() {
        if (viewModel.permissionsGranted) {
            view
                ?.findViewById<MaterialButtonToggleGroup>(R.id.flashButtonGroup)?.clearChecked()
            view?.findViewById<DecoratedBarcodeView>(R.id.preview)?.setTorchOff()
            view?.findViewById<DecoratedBarcodeView>(R.id.preview)?.pause()
            view
                ?.findViewById<DecoratedBarcodeView>(R.id.preview)?.visibility = View.INVISIBLE
        }
    }

    /**
     * Needs the same permission guard as pauseScanning; the torch stays off until the user checks
     * it again.
     */
    internal fun resumeScanning() {
        if (viewModel.permissionsGranted) {
            view?.findViewById<DecoratedBarcodeView>(R.id.preview)?.resume()
            view
                ?.findViewById<DecoratedBarcodeView>(R.id.preview)?.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val context = requireContext()
        // Must come before anything resolves from Koin, including the lazy view model and
        // permission service.
        InjectionModules.init(context)
        super.onCreate(savedInstanceState)
        this.activity?.setTheme(R.style.BCUi_Theme)

        // Created here and disposed in onDestroy; the view subscriptions are cleared in
        // onDestroyView.
        disposables = CompositeDisposable()
    }

    override fun onDestroyView() {
        // clear rather than dispose keeps the composite usable, so a recreated view can add new
        // subscriptions in onViewCreated.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.bcui_fragment_scan, container, false)
        return view
    }

    override fun onDestroy() {
        // After dispose the composite rejects further adds, so this marks the end of the
        // fragment's life.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        pauseScanning()
    }

    override fun onResume() {
        super.onResume()
        resumeScanning()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The setter queries camera permission right away, so the permissionsGranted checks below
        // and in pause/resume see the current state.
        viewModel.permissionService = permissionService


        requireView().findViewById<MaterialButtonToggleGroup>(R.id.flashButtonGroup)
            ?.addOnButtonCheckedListener(TorchToggleListener(this))
        requireView().findViewById<MaterialButton>(R.id.bluetoothButton)
            ?.setOnClickListener(BluetoothButtonListener(this))
        requireView().findViewById<MaterialButton>(R.id.cancelButton)
            ?.setOnClickListener(CancelButtonListener(this))

        requireView().findViewById<DecoratedBarcodeView>(R.id.preview).let {
            // The empty status text and the hidden viewFinder remove the preview's default
            // overlay.
            it.setStatusText("")
            it.viewFinder.visibility = View.INVISIBLE
            // Permission is checked only when the view is created; without it the callback is
            // never attached and no codes are decoded.
            if (viewModel.permissionsGranted) {
                requireView().findViewById<DecoratedBarcodeView>(R.id.preview)
                    ?.decodeContinuous(viewModel.scanCallback)
            }
        }

        // These let the view model pause scanning after a scan or the Bluetooth button, and resume
        // it after a dialog or bottom sheet closes.
        disposables.add(viewModel.onPause.subscribeMain(ScanPauseConsumer(this)))
        disposables.add(viewModel.onResume.subscribeMain(ScanResumeConsumer(this)))

    }

    internal val viewModel: BCUiScanViewModel by viewModelLazy

    internal val permissionService: PermissionService by permissionServiceLazy

}

/*
 * Requests Android runtime permissions through a fragment when requests arrive on a ViewRequest
 * stream. Notifications are observed on the main thread, and their subscription is kept in a
 * composite disposable. Each request is stored as pending and trimmed to permissions not yet held.
 * It is then either answered at once or passed to an activity-result launcher, whose callback
 * answers the pending request. Permissions refused while the system offers no rationale go into a
 * blocked set, so later requests for them report PERMANENTLY_DENIED without launching the dialog.
 */
package at.privatra.sdk.ui.presentation.viewservices.permission

import android.content.pm.PackageManager

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import at.privatra.sdk.ui.presentation.viewservices.ViewRequest

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import timber.log.Timber

class PermissionServiceImpl(private val fragment: Fragment? = null) :
    PermissionService {

    private val disposables = CompositeDisposable()

    private var pendingRequest: PermissionRequest? = null

    private val blockedPermissions = mutableSetOf<String>()

    /**
     * Null when no fragment is given, in which case no dialog is ever launched.
     */
    private val permissionLauncher = fragment?.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { processedResult ->
        fragment?.activity?.let { activity ->
            processedResult
                .filter { !it.value && !ActivityCompat.shouldShowRequestPermissionRationale(activity, it.key) }
                .keys.forEach { blockedPermissions.add(it) }
        }
        // GRANTED only when every entry in the result map is true, so two granted out of three
        // gives DENIED; an empty map also counts as GRANTED.
        val grantResults = processedResult.filter { it.value }
        if (grantResults.size == processedResult.size) {
            pendingRequest?.result?.invoke(PermissionRequest.PermissionResult.GRANTED)
        } else {
            pendingRequest?.result?.invoke(PermissionRequest.PermissionResult.DENIED)
        }
    }

    private fun handlePermissionRequest(permissionRequest: PermissionRequest) {
        // Without an attached activity the request is dropped and its callback never runs.
        val activity = fragment?.activity ?: return
        this.pendingRequest = permissionRequest
        // Blank names and permissions already held are removed, so only missing ones are judged
        // below.
        val permissions = permissionRequest.permissions
            .filterNot { it.isBlank() || ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }
        val permanentlyDeniedPermissions = mutableListOf<String>()
        val notRequestedPermissions = mutableListOf<String>()
        // A permission counts as permanently denied only if it was refused earlier without
        // rationale and the system still offers no rationale now.
        permissions.forEach { permission ->
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) &&
                permission in blockedPermissions
            ) {
                permanentlyDeniedPermissions.add(permission)
            } else {
                notRequestedPermissions.add(permission)
            }
        }
        // With nothing left to ask, the caller gets GRANTED before any denial is considered.
        if (permissions.isEmpty()) {
            permissionRequest.result.invoke(PermissionRequest.PermissionResult.GRANTED)
            return
        }
        if (permanentlyDeniedPermissions.isNotEmpty()) {
            permissionRequest.result.invoke(PermissionRequest.PermissionResult.PERMANENTLY_DENIED)
            return
        }
        // When the caller asks for a rationale, it is told to explain first and no dialog is
        // launched, though the request stays pending.
        if (permissionRequest.askPermissionRationale) {
            permissionRequest.result.invoke(PermissionRequest.PermissionResult.ASK_PERMISSION_RATIONALE)
            return
        } else {
            permissionLauncher?.launch(permissions.toTypedArray())
        }
    }

    override fun dispose() {
        disposables.dispose()
    }

    override fun isDisposed() = disposables.isDisposed

    override fun isPermissionGranted(permission: String): Boolean {
        val activity = fragment?.activity ?: return false
        val context = activity.applicationContext ?: return false
        return ContextCompat.checkSelfPermission(context, permission) ==
            PackageManager.PERMISSION_GRANTED
    }

    override fun subscribePermissionRequest(viewRequest: ViewRequest<PermissionRequest>) {
        disposables.add(
            viewRequest.notifications
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    Timber.d("Permission request $it was received")
                    handlePermissionRequest(it)
                }
        )
    }
}

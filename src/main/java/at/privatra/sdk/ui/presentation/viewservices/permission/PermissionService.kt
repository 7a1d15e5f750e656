/*
 * Handles permission requests that arrive as ViewRequest notifications and checks whether a single
 * permission is held.
 */
package at.privatra.sdk.ui.presentation.viewservices.permission

import at.privatra.sdk.ui.presentation.viewservices.ViewRequest

import io.reactivex.disposables.Disposable

interface PermissionService : Disposable {

    fun subscribePermissionRequest(viewRequest: ViewRequest<PermissionRequest>)

    fun isPermissionGranted(permission: String): Boolean
}

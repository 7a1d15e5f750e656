/*
 * Carries permissions to request, plus a callback that receives one of four outcomes.
 */
package at.privatra.sdk.ui.presentation.viewservices.permission

class PermissionRequest(
    val permissions: Array<String>,
    val askPermissionRationale: Boolean = false,
    val result: (PermissionResult) -> Unit
) {
    enum class PermissionResult {
        GRANTED,
        DENIED,
        ASK_PERMISSION_RATIONALE,
        PERMANENTLY_DENIED
    }
}

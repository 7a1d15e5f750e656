/*
 * Changes the PIN from the old one held in the view model's pinBuffer to newPin, inside
 * runWithProgress. A true result clears the buffer and raises a success dialog. A false result
 * falls back to showMessage, and any exception goes to onError.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BCUiDialogModel
import at.privatra.sdk.ui.presentation.viewservices.message.DialogRequest
import at.privatra.sdk.ui.utils.coroutines.runWithProgress

import kotlinx.coroutines.CoroutineScope

internal class ChangePinCoroutine(private val viewModel: BCUiPinViewModel, private val newPin: ByteArray) {
  suspend fun run(scope: CoroutineScope) {
    runWithProgress(scope, viewModel.progressService?.getProgressVisible()) {
      try {
        // checkNotNull throws IllegalStateException when no old PIN is buffered, and the catch
        // below sends it to onError just like a repository failure.
        val res = viewModel.pinRepository.changePin(checkNotNull(viewModel.pinBuffer) {
          "Change pin code failed: Old pin code was not verified."
        }, newPin)
        if (res) {
          // The buffer is cleared only on success, so after a false result the same old PIN stays
          // buffered for another attempt.
          viewModel.pinBuffer = null
          viewModel.messageRequests.raise(
              DialogRequest(
                  BCUiDialogModel(
                      iconRes = R.drawable.bcui_ic_success,
                      iconTintColorRes = R.color.privatra_blue,
                      title = viewModel.context.getString(R.string.bcui_pinview_dialog_pinChangedSuccess_title),
                      message = null,
                      actions = listOf(
                          BCUiDialogModel.ActionModel(
                              title = viewModel.context.getString(R.string.bcui_button_close),
                              type = BCUiDialogModel.ActionModel.Type.PRIMARY,
                          ).apply {
                            // BCUiPinViewEventOnPinChanged is posted only when the user taps
                            // close, not when the dialog appears.
                            action = {
                              viewModel.notificationRepository.post(
                                  BCUiPinViewEventOnPinChanged
                              )
                            }
                          }
                      )
                  )
              )
          )
        } else {
          viewModel.showMessage()
        }
      } catch (e: Exception) {
        viewModel.onError(e)
      }
    }
  }
}

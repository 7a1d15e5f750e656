/*
 * Sends each entered PIN to unlock for a verify view model or to setup for a setup one; any other
 * PinViewModel subclass drops it.
 */
package at.privatra.sdk.ui.features.pin

import io.reactivex.functions.Consumer

internal class PinCodeConsumer(
    private val viewModel: BCUiPinViewModel,
    private val pinViewModel: PinViewModel
) : Consumer<ByteArray> {
  override fun accept(t: ByteArray) {
    when (pinViewModel) {
      is PinVerifyViewModel -> {
        viewModel.unlock(t)
      }
      is PinSetupViewModel -> {
        viewModel.setup(t)
      }
    }
  }
}

package at.privatra.sdk.ui.features.scan

import android.content.DialogInterface

/**
 * Closes the manual code dialog without a code.
 */
internal object DebugDialogCancelListener {
    /**
     * One shared listener for every dialog; the index of the pressed button is ignored.
     */
    val listener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
}

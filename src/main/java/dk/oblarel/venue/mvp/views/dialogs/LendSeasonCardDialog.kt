/*
 * Shows an alert with an email field for lending a season card, and passes the typed text to the
 * listener given at construction when OK is pressed.
 */
package dk.oblarel.venue.mvp.views.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import dk.oblarel.venue.R

/** A dialog that the system shows again, as after a rotation, has no listener: its OK only closes it. */
class LendSeasonCardDialog(private val onPositiveClick: LendSeasonCardClicklistener? = null) : DialogFragment() {

    /**
     * Set in onCreateDialog before the OK lambda can run, which reads it when clicked.
     */
    private lateinit var emailInput: EditText

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Creating the dialog while the fragment is not attached to an activity throws here.
        val activity: FragmentActivity = activity ?: throw IllegalStateException("Activity cannot be null")
        val inflater = activity.layoutInflater

        val view: View = inflater.inflate(R.layout.dialog_lendseasoncard, null)

        emailInput = view.findViewById(R.id.dialog_lendseasoncard_input_edittext)

        val builder = AlertDialog.Builder(activity)
            .setView(view)
            .setTitle(R.string.lend_season_card_dialog_title)
            .setMessage(R.string.lend_season_card_dialog_message)
            .setPositiveButton(R.string.button_ok) { _, _ ->
                onPositiveClick?.confirmLend(emailInput.text.toString())
            }
            .setNegativeButton(R.string.button_cancel) { dialog, _ ->
                dialog.dismiss()
            }

        return builder.create()
    }
}

/*
 * Blurred result dialog for a single redemption. newInstance stores a title, an integer amount and
 * an accept flag in the arguments. onCreateView picks the accept or reject layout by that flag,
 * then fills the title, amount and message views, looked up by the same IDs in either layout. The
 * OK listener is stored and attached in the same way as in the other dialogs.
 */
package dk.oblarel.venue.mvp.views.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import dk.oblarel.venue.R;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogFragment;

public class VenueRedeemDialog extends BlurDialogFragment {

    // --------------------------------------------------------------------------------------------------------------------------------------------------
    //
    // FIELDS
    //
    // --------------------------------------------------------------------------------------------------------------------------------------------------
    private static final String KEY_AMOUNT = "AMOUNT";
    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    private static final String KEY_TITLE = "TITLE";
    private static final String KEY_STATUS = "STATUS";
    /**
     * Stored so a listener given before onCreateView is attached once okButton exists.
     */
    private View.OnClickListener mOkButtonListener;
    private Button okButton;

    // --------------------------------------------------------------------------------------------------------------------------------------------------
    //
    // CONSTRUCTOR
    //
    // --------------------------------------------------------------------------------------------------------------------------------------------------
    public static VenueRedeemDialog newInstance(String title, int amount, Boolean status) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putInt(KEY_AMOUNT, amount);
        // putBoolean takes a primitive, so a null status throws when it is unboxed.
        args.putBoolean(KEY_STATUS, status);
        VenueRedeemDialog fragment = new VenueRedeemDialog();
        fragment.setArguments(args);
        fragment.setStyle(R.style.AppTheme_Dialog, R.style.AppTheme);
        return fragment;
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------
    //
    // GENERAL
    //
    // --------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = getArguments();
        View view;
        // The flag only chooses the layout; both layouts must define productName, productAmount,
        // messagerBody and okButton, since all four are looked up either way.
        if (bundle.getBoolean(KEY_STATUS)) {
            view = inflater.inflate(R.layout.dialog_redeem_accept, container);
        } else {
            view = inflater.inflate(R.layout.dialog_redeem_reject, container);
        }

        TextView titleTextView = view.findViewById(R.id.productName);
        TextView amountTextView = view.findViewById(R.id.productAmount);
        // Written only for an accepted redemption with a zero amount; otherwise it keeps the text
        // from the layout.
        TextView messageTextView = view.findViewById(R.id.messagerBody);

        okButton = view.findViewById(R.id.okButton);
        okButton.setOnClickListener(mOkButtonListener);

        titleTextView.setText(bundle.getString(KEY_TITLE));

        // A zero amount hides the amount row and, on the accept layout only, shows the
        // accepted-voucher text. Any other amount is shown with a fixed suffix, so 3 displays "3 stk.".
        if (bundle.getInt(KEY_AMOUNT) != 0) {
            // The suffix is fixed text in the code rather than a string resource.
            amountTextView.setText(bundle.getInt(KEY_AMOUNT) + " stk.");
        } else {
            amountTextView.setVisibility(View.GONE);
            if (bundle.getBoolean(KEY_STATUS)) {
                messageTextView.setText(getString(R.string.label_redeem_voucher_accepted_description));
            }
        }

        // Removes the title area and sets the window background from the grey colour resource.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow()
                   .setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(inflater.getContext(), R.color.colorGrey)));
        setStyle(STYLE_NO_FRAME, android.R.style.Theme);
        return view;
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------
    //
    // CONTROL
    //
    // --------------------------------------------------------------------------------------------------------------------------------------------------

    public void setOnLeftClick(View.OnClickListener listener) {
        // Stores the listener for onCreateView and attaches it now if the button has already been
        // found.
        mOkButtonListener = listener;
        if (null != okButton) {
            okButton.setOnClickListener(listener);
        }
    }
}

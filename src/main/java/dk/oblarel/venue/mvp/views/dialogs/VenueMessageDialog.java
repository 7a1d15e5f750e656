/*
 * Single-button message dialog built on the framework DialogFragment, without blur. newInstance
 * packs the title and description into the arguments; onCreateView inflates
 * dialog_standard_message, shows the title as plain text, passes the description to
 * VenueTextView.setHtmlText and wires the OK button. The listener follows a store-then-attach
 * path, so setOnLeftClick works whether it is called before or after the view exists.
 */
package dk.oblarel.venue.mvp.views.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import dk.oblarel.venue.R;
import dk.oblarel.venue.widget.VenueTextView;

public class VenueMessageDialog extends DialogFragment {

    // --------------------------------------------------------------------------------------------------------------------------------------------------
    //
    // FIELDS
    //
    // --------------------------------------------------------------------------------------------------------------------------------------------------
    private static final String KEY_DESCRIPTION = "DESCRIPTION";
    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    private static final String KEY_TITLE = "TITLE";
    /**
     * Stored so a listener given before the view exists is attached in onCreateView.
     */
    private View.OnClickListener mOkButtonListener;
    private Button okButton;

    // --------------------------------------------------------------------------------------------------------------------------------------------------
    //
    // CONSTRUCTOR
    //
    // --------------------------------------------------------------------------------------------------------------------------------------------------
    public static VenueMessageDialog newInstance(String title, String description) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_DESCRIPTION, description);
        VenueMessageDialog fragment = new VenueMessageDialog();
        // Title and description travel in the arguments, which survive fragment re-creation,
        // instead of in fields.
        fragment.setArguments(args);
        fragment.setStyle(R.style.AppTheme_Dialog, R.style.AppTheme);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Present only on instances made by newInstance; the lookups below depend on it.
        Bundle bundle = getArguments();
        View view = inflater.inflate(R.layout.dialog_standard_message, container);

        VenueTextView titleTextView = view.findViewById(R.id.productName);
        VenueTextView descriptionTextView = view.findViewById(R.id.productDescription);

        okButton = view.findViewById(R.id.okButton);
        // Attaches the stored listener; a null listener leaves the button inert.
        okButton.setOnClickListener(mOkButtonListener);

        titleTextView.setText(bundle.getString(KEY_TITLE));
        // The description goes through setHtmlText, while the title uses plain setText.
        descriptionTextView.setHtmlText(bundle.getString(KEY_DESCRIPTION));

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
        // Always stores the listener for onCreateView, and attaches it immediately when the button
        // already exists.
        mOkButtonListener = listener;
        if (null != okButton) {
            okButton.setOnClickListener(listener);
        }
    }
}

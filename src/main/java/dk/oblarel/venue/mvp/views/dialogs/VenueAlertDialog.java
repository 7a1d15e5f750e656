/*
 * Blurred two-button alert. newInstance stores the title, the description and both button labels
 * in the fragment arguments; onCreateView reads them back, inflates dialog_alert and fills the
 * views, rendering the description as HTML. Click listeners can be set before or after the view
 * exists: each setter stores the listener and, once the button has been found, also attaches it,
 * while onCreateView attaches whatever was stored. Listeners are held only in fields, while the
 * texts live in the arguments.
 */
package dk.oblarel.venue.mvp.views.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import dk.oblarel.venue.R;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogFragment;

public class VenueAlertDialog extends BlurDialogFragment {

    // --------------------------------------------------------------------------------------------------------------------------------------------------
    //
    // FIELDS
    //
    // --------------------------------------------------------------------------------------------------------------------------------------------------
    private static final String KEY_DESCRIPTION = "DESCRIPTION";
    /**
     * Argument keys; each value put in newInstance is read back under the same key in
     * onCreateView.
     */
    private static final String KEY_LEFT_TEXT = "LEFT_TEXT";
    private static final String KEY_RIGHT_TEXT = "RIGHT_TEXT";
    private static final String KEY_TITLE = "TITLE";
    /**
     * Stored so that a listener set before onCreateView can be attached once the buttons exist.
     */
    private View.OnClickListener mLeftListener;
    private View.OnClickListener mRightListener;
    private Button mLeft;
    private Button mRight;
    private LinearLayout mButtonBarLayout;

    // --------------------------------------------------------------------------------------------------------------------------------------------------
    //
    // CONSTRUCTOR
    //
    // --------------------------------------------------------------------------------------------------------------------------------------------------
    public static VenueAlertDialog newInstance(String title, String description, String leftButton, String rightButton) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_DESCRIPTION, description);
        args.putString(KEY_LEFT_TEXT, leftButton);
        args.putString(KEY_RIGHT_TEXT, rightButton);
        VenueAlertDialog fragment = new VenueAlertDialog();
        // The texts travel in the arguments bundle, which the framework keeps when it re-creates
        // the fragment, rather than in fields.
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
        View view = inflater.inflate(R.layout.dialog_alert, container);

        TextView titleTextView = view.findViewById(R.id.title);
        TextView descriptionTextView = view.findViewById(R.id.description);
        // Arguments are present only on instances built through newInstance; the lookups below
        // dereference the bundle directly.
        Bundle bundle = getArguments();

        mButtonBarLayout = view.findViewById(R.id.buttonBar);

        mLeft = view.findViewById(R.id.left);
        // Attaches any listener stored by setOnLeftClick before the view was created; a null
        // listener leaves the button without a click handler.
        mLeft.setOnClickListener(mLeftListener);
        mLeft.setText(bundle.getString(KEY_LEFT_TEXT));

        mRight = view.findViewById(R.id.right);
        mRight.setOnClickListener(mRightListener);
        mRight.setText(bundle.getString(KEY_RIGHT_TEXT));

        titleTextView.setText(bundle.getString(KEY_TITLE));
        // The description is parsed as HTML, so markup such as bold tags is rendered rather than
        // shown as text.
        descriptionTextView.setText(Html.fromHtml(bundle.getString(KEY_DESCRIPTION)));

        // Removes the window title area and paints the window background with a colour from
        // resources.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow()
                   .setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(inflater.getContext(), R.color.colorDarkerGrey)));
        setStyle(STYLE_NO_FRAME, android.R.style.Theme);
        return view;
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------
    //
    // CONTROL
    //
    // --------------------------------------------------------------------------------------------------------------------------------------------------

    public void setOnLeftClick(View.OnClickListener listener) {
        // Before onCreateView only the field is set; afterwards the button is updated at once as
        // well.
        mLeftListener = listener;
        if (null != mLeft) {
            mLeft.setOnClickListener(listener);
        }
    }

    public void setOnRightClick(View.OnClickListener listener) {
        // Same store-then-attach path as the left button.
        mRightListener = listener;
        if (null != mRight) {
            mRight.setOnClickListener(listener);
        }
    }
}

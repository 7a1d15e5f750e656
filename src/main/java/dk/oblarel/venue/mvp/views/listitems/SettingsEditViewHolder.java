/*
 * Edits a single setting in one row, showing one of three layouts chosen by the setting's type: a
 * labelled text field, read-only HTML text, or three password fields. The three-argument
 * constructor finds every view, stores the item and binds it. setData switches the layouts'
 * visibility and re-installs the save button listener. On a click, that listener validates the
 * visible inputs and reports the result to an OnSettingChangedListener, together with the item
 * currently stored in mSettingViewItem.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.viewItems.SettingViewItem;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.widget.VenueEditText;
import dk.oblarel.venue.widget.VenueTextInputLayout;
import dk.oblarel.venue.widget.VenueTextView;

public class SettingsEditViewHolder extends BaseViewHolder<SettingViewItem> {
    /**
     * Set on each bind by setData. The save handler reports the most recently bound item.
     */
    SettingViewItem mSettingViewItem;
    // edit
    private RelativeLayout mValueEditLayout;
    private VenueTextInputLayout mValueEditTextLayout;
    private VenueEditText mValueEditText;
    // text view
    private RelativeLayout mTextViewLayout;
    private VenueTextView mTextViewTitle;
    private VenueTextView mTextViewBody;
    // password
    private RelativeLayout mPasswordEditLayout;
    private VenueEditText mCurrentPasswordEditText;
    private VenueEditText mNewPasswordEditText;
    private VenueEditText mConfirmPasswordEditText;
    private VenueTextView mSaveButton;

    public SettingsEditViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Every view lookup happens here, so setData depends on a holder built with this constructor.
     */
    public SettingsEditViewHolder(View itemView, SettingViewItem item, SettingsViewHolder.OnSettingChangedListener callback) {
        super(itemView);
        mValueEditLayout = itemView.findViewById(R.id.valueEditLayout);
        // edit view
        mValueEditTextLayout = itemView.findViewById(R.id.textInputValue);
        mValueEditText = itemView.findViewById(R.id.valueEditTextView);
        //view only
        mTextViewLayout = itemView.findViewById(R.id.textViewLayout);
        mTextViewTitle = itemView.findViewById(R.id.textViewTitle);
        mTextViewBody = itemView.findViewById(R.id.textViewValue);
        // password edit
        mPasswordEditLayout = itemView.findViewById(R.id.passwordEditLayout);
        mCurrentPasswordEditText = itemView.findViewById(R.id.currentPasswordEditTextView);
        mNewPasswordEditText = itemView.findViewById(R.id.passwordEditTextView);
        mConfirmPasswordEditText = itemView.findViewById(R.id.confirmPasswordEditTextView);
        mSaveButton = itemView.findViewById(R.id.saveButton);
        mSettingViewItem = item;
        setData(itemView.getContext(), item, callback);
    }

    @Override
    public void setData(Context context, SettingViewItem item) {
        // Without a listener, the save button still runs validation but reports nothing.
        setData(context, item, null);
    }

    public void setData(Context context, SettingViewItem item, final SettingsViewHolder.OnSettingChangedListener callback) {
        // These flags record the type for the click handler. They are copied into final locals
        // below so that the anonymous listener can capture them.
        boolean showTextField = false;
        boolean showPasswordField = false;
        mSettingViewItem = item;

        // The three type checks are independent. For the editfield, textviewfield and
        // passwordfield types exactly one layout is visible, and for any other type all three are
        // hidden.
        if (item.getType() == SettingViewItem.SettingType.editfield) {
            mValueEditTextLayout.setHint(item.getName());
            mValueEditText.setText(item.getValue());
            mValueEditLayout.setVisibility(View.VISIBLE);
        } else {
            mValueEditLayout.setVisibility(View.GONE);
        }

        if (item.getType() == SettingViewItem.SettingType.textviewfield) {
            showTextField = true;
            // The value is rendered as HTML rather than as plain text.
            mTextViewBody.setHtmlText(item.getValue());
            mTextViewLayout.setVisibility(View.VISIBLE);
            // Hide save button
            mSaveButton.setVisibility(View.GONE);
        } else {
            mTextViewLayout.setVisibility(View.GONE);
            // The save button is hidden only for textviewfield. Every other type, including types
            // that show none of the three layouts, keeps it visible.
            mSaveButton.setVisibility(View.VISIBLE);
        }

        if (item.getType() == SettingViewItem.SettingType.passwordfield) {
            showPasswordField = true;
            // Clears the current password on every bind, so a reused row does not show a
            // previously typed password.
            mCurrentPasswordEditText.setText("");
            mPasswordEditLayout.setVisibility(View.VISIBLE);
        } else {
            mPasswordEditLayout.setVisibility(View.GONE);
        }

        final boolean isTextViewField = showTextField;
        final boolean isPasswordField = showPasswordField;

        // Save button click logic
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTextViewField) {
                    if (callback != null) {
                        // just tell the listener we want to be changed
                        callback.onStringChangedValue(mSettingViewItem, null);
                    }
                } else {
                    if (isPasswordField) {
                        // All three checks run before the combined test, so each field's isValid
                        // is evaluated on every click.
                        boolean validCurrentPassword = mCurrentPasswordEditText.isValid();
                        boolean validNewPassword = mNewPasswordEditText.isValid();
                        boolean validConfirmPassword = mConfirmPasswordEditText.isValid();
                        // Nothing is sent unless all three password fields are valid, and then the
                        // confirm field's text is reported as the new value.
                        if (validCurrentPassword && validNewPassword && validConfirmPassword) {
                            if (callback != null) {
                                // send result
                                callback.onStringChangedValue(mSettingViewItem, mConfirmPasswordEditText.getText().toString());
                            }
                        }
                    } else {
                        // For the plain edit field, only valid input is reported, as the field's
                        // current text.
                        if (mValueEditText.isValid()) {
                            if (callback != null) {
                                // send result
                                callback.onStringChangedValue(mSettingViewItem, mValueEditText.getText().toString());
                            }
                        }
                    }
                }
            }
        });
    }
}

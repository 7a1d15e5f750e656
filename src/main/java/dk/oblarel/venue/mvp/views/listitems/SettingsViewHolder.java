/*
 * Binds one SettingViewItem to a recycled settings row, showing the value text, password text,
 * arrow or switch according to the item's SettingType and wiring the matching click handlers.
 * setData first clears the click listeners on the container layouts and name text, then runs a
 * series of independent type checks, each adjusting only the views it cares about. Ordinary row
 * clicks go to the OnSelectedListener passed to setData. Switch toggles are written to the default
 * SharedPreferences for certain item ids and then reported through OnSettingChangedListener.
 * setData relies on the child views looked up by the four-argument constructor.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.firebase.messaging.FirebaseMessaging;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.venueapi.config.ClubConfiguration;
import dk.oblarel.venue.models.viewItems.SettingViewItem;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;
import dk.oblarel.venue.widget.VenueImageView;
import dk.oblarel.venue.widget.VenueSwitchButton;
import dk.oblarel.venue.widget.VenueTextView;

@SuppressWarnings({"unused"})
public class SettingsViewHolder extends BaseViewHolder<SettingViewItem> {public interface OnSettingChangedListener {

    /**
     * Called once per switch toggle, after any preference write, with the item bound at that
     * moment and the new checked state.
     */
    void onSwitchChangedValue(SettingViewItem viewItem, boolean selected);

    void onStringChangedValue(SettingViewItem viewItem, String value);
}

    private VenueTextView mNameText;
    private VenueTextView mValueText;
    private VenueTextView mPasswordText;
    private VenueSwitchButton mSwitchButton;
    private VenueImageView mArrowRightView;
    private View mUnderline;
    private RelativeLayout mContentLayout;
    OnSettingChangedListener mOnSettingChangedListener;
    // Reassigned on every setData, so the switch listener below reports the item currently shown
    // in this recycled row rather than the one it was created with.
    SettingViewItem mSettingViewItem;
    private Context mContext;
    private SharedPreferences mSharedPrefs;
    private LinearLayout mLinearLayout;
    private RelativeLayout mRelativeLayout;

    public SettingsViewHolder(View view) {
        super(view);
    }

    public SettingsViewHolder(View view, SettingViewItem viewItem, OnSelectedListener<SettingViewItem> callback,  OnSettingChangedListener onSettingChangedListener) {
        super(view);

        mNameText = mView.findViewById(R.id.nameText);
        mValueText = mView.findViewById(R.id.valueText);
        mPasswordText = mView.findViewById(R.id.passwordText);
        mSwitchButton = mView.findViewById(R.id.switchButton);
        mArrowRightView = mView.findViewById(R.id.arrowRightView);
        mContentLayout = mView.findViewById(R.id.contentLayout);
        mUnderline = mView.findViewById(R.id.underline);
        mLinearLayout = mView.findViewById(R.id.linearLayout);
        mRelativeLayout = mView.findViewById(R.id.relativeLayout);
        mSettingViewItem = viewItem;
        mOnSettingChangedListener = onSettingChangedListener;

        setData(view.getContext(), viewItem, callback);
    }

    @Override
    public void setData(Context context, SettingViewItem viewItem) {
        setData(context, viewItem, null);
    }

    // The callback may be null, in which case clicks that would forward to it do nothing; every
    // other click path is set up again here on each bind.
    public void setData(Context context, final SettingViewItem viewItem, OnSelectedListener<SettingViewItem> callback) {
        mContext = context;
        mSettingViewItem = viewItem;
        // Only the id 21 textviewfield branch attaches listeners to these four views, so they are
        // reset first; otherwise a row reused for another item would still open the system
        // settings screen.
        mRelativeLayout.setOnClickListener(null);
        mRelativeLayout.setClickable(false);
        mLinearLayout.setOnClickListener(null);
        mLinearLayout.setClickable(false);
        mContentLayout.setOnClickListener(null);
        mContentLayout.setClickable(false);
        mNameText.setOnClickListener(null);
        mNameText.setClickable(false);

        final OnSelectedListener<SettingViewItem> onSelectCallback = callback;

        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Shared by the value text, password text, arrow and row so that any of them reports the
        // same item to the selection callback.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectCallback != null) {
                    onSelectCallback.onSelected(viewItem);
                }
            }
        };

        mNameText.setText(viewItem.getName());

        // No-action rows hide the value and arrow, and the final block below also removes the row
        // click.
        boolean isNoActionField = viewItem.getType() == SettingViewItem.SettingType.noactionfield;
        if (isNoActionField) {
            mValueText.setVisibility(View.GONE);
            mValueText.setOnClickListener(null);

            if (mArrowRightView != null) {
                mArrowRightView.setVisibility(View.GONE);
            }
        }

        // Edit rows show the current value and hide the arrow; a tap on the value forwards the
        // item to the selection callback.
        boolean isEditField = viewItem.getType() == SettingViewItem.SettingType.editfield;
        if (isEditField && mValueText != null) {
            mValueText.setText(viewItem.getValue());
            mValueText.setVisibility(isEditField ? View.VISIBLE : View.GONE);
            mValueText.setOnClickListener(onClickListener);

            if (mArrowRightView != null) {
                mArrowRightView.setVisibility(View.GONE);
            }
        }

        // Password rows follow the same steps as edit rows, but through the separate password text
        // view.
        boolean isPasswordField = viewItem.getType() == SettingViewItem.SettingType.passwordfield;
        if (isPasswordField && mPasswordText != null) {
            mPasswordText.setText(viewItem.getValue());
            mPasswordText.setVisibility(isPasswordField ? View.VISIBLE : View.GONE);
            mPasswordText.setOnClickListener(onClickListener);

            if (mArrowRightView != null) {
                mArrowRightView.setVisibility(View.GONE);
            }
        }

        // Header rows show the arrow and make only the arrow tap forward to the callback.
        boolean isHeaderField = viewItem.getType() == SettingViewItem.SettingType.header;
        if (isHeaderField && mArrowRightView != null) {
            mArrowRightView.setVisibility(isHeaderField ? View.VISIBLE : View.GONE);
            mArrowRightView.setOnClickListener(onClickListener);
        }

        boolean isTextViewField = viewItem.getType() == SettingViewItem.SettingType.textviewfield;
        if (isTextViewField) {

            // For this item every tappable part of the row, including the arrow, opens the system
            // details screen for this app instead of calling the selection callback.
            if (viewItem.getId() == 21) { // app settings
                mArrowRightView.setVisibility(View.VISIBLE);

                View.OnClickListener openAppSettings = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // ACTION_APPLICATION_DETAILS_SETTINGS takes a "package:" URI naming the
                        // app, built here from the context's package name.
                        Uri uri = Uri.parse("package:" + mContext.getPackageName());
                        intent.setData(uri);
                        mContext.startActivity(intent);
                    }
                };

                mRelativeLayout.setOnClickListener(openAppSettings);
                mLinearLayout.setOnClickListener(openAppSettings);
                mContentLayout.setOnClickListener(openAppSettings);
                mNameText.setOnClickListener(openAppSettings);
                mArrowRightView.setOnClickListener(openAppSettings);
            }
            else {
                // Other text rows show the arrow and forward arrow taps to the selection callback.
                mArrowRightView.setVisibility(isTextViewField ? View.VISIBLE : View.GONE);
                mArrowRightView.setOnClickListener(onClickListener);
            }
        }

        boolean isHintField = viewItem.getType() == SettingViewItem.SettingType.hintfield;
        if (isHintField) {
            // getDimension returns a pixel value, so the size is applied with COMPLEX_UNIT_PX to
            // avoid a second scaling.
            mNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_settings_hint_type));
            mValueText.setVisibility(View.GONE);
            mArrowRightView.setVisibility(View.GONE);
            mUnderline.setVisibility(View.GONE);
        }

        boolean isSwitchField = viewItem.getType() == SettingViewItem.SettingType.switchfield;
        if (isSwitchField && mSwitchButton != null) {
            mSwitchButton.setVisibility(isSwitchField ? View.VISIBLE : View.GONE);
            // The old listener is removed before setChecked so restoring the bound state does not
            // fire it, which would otherwise write preferences and notify the listener for a
            // change the user never made.
            mSwitchButton.setOnCheckedChangeListener(null);
            mSwitchButton.setChecked(viewItem.isSelected());
            mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Toggling this item stores the notification flag and also subscribes to, or
                    // unsubscribes from, the push topic of the club returned by
                    // ClubConfigurationService for this context.
                    if (viewItem.getId() == 21) { // allow notification)
                        ClubConfiguration club = ClubConfigurationService.Companion.getSelectedClub(mContext);

                        if (isChecked) {
                            SharedPreferences.Editor edit = mSharedPrefs.edit();
                            edit.putBoolean(mContext.getString(R.string.shared_allow_notifications), true);
                            FirebaseMessaging.getInstance().subscribeToTopic(club.getPushTopic());
                            edit.apply();
                        } else {
                            SharedPreferences.Editor edit = mSharedPrefs.edit();
                            edit.putBoolean(mContext.getString(R.string.shared_allow_notifications), false);
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(club.getPushTopic());
                            edit.apply();
                        }
                    }

                    // Ids 23 and 24 only store their flag; apply() queues the write in the
                    // background rather than blocking the UI thread.
                    if (viewItem.getId() == 23) { // allow sounds)

                        if (isChecked) {
                            SharedPreferences.Editor edit = mSharedPrefs.edit();
                            edit.putBoolean(mContext.getString(R.string.shared_allow_sounds), true);
                            edit.apply();
                        } else {
                            SharedPreferences.Editor edit = mSharedPrefs.edit();
                            edit.putBoolean(mContext.getString(R.string.shared_allow_sounds), false);
                            edit.apply();
                        }
                    }

                    if (viewItem.getId() == 24) { // allow vibration

                        if (isChecked) {
                            SharedPreferences.Editor edit = mSharedPrefs.edit();
                            edit.putBoolean(mContext.getString(R.string.shared_allow_vibrations), true);
                            edit.apply();
                        } else {
                            SharedPreferences.Editor edit = mSharedPrefs.edit();
                            edit.putBoolean(mContext.getString(R.string.shared_allow_vibrations), false);
                            edit.apply();
                        }
                    }

                    // Runs for every switch, after any preference write above, and reports the
                    // currently bound item.
                    mOnSettingChangedListener.onSwitchChangedValue(mSettingViewItem, isChecked);
                }
            });

            if (mArrowRightView != null) {
                mArrowRightView.setVisibility(View.GONE);
            }
        }

        // Switch, no-action and hint rows get no row click; every other type makes the whole row
        // forward to the selection callback.
        if (isSwitchField || isNoActionField || isHintField) {
            mView.setOnClickListener(null);
        } else {
            mView.setOnClickListener(onClickListener);
        }
    }
}

/*
 * Builds and immediately shows dialogs: a yes/no AlertDialog, and DialogPlus dialogs whose content
 * comes from a layout resource or a ready View. The public DialogPlus create overloads all funnel
 * into one private create, which builds the dialog, wires its back press, applies each ViewAction
 * through setAction and then shows it. setAction finds the action's control by id, may set its
 * text, and attaches the listener only if every listed IValid field is valid at that moment. The
 * deprecated overloads fill fixed header, content and button ids in a given layout and dismiss the
 * dialog after each button callback.
 */
package dk.oblarel.venue.handlers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import dk.oblarel.venue.R;
import dk.oblarel.venue.mvp.views.interfaces.IValid;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;
import dk.oblarel.venue.widget.VenueTextView;

/**
 * DialogBuilder providing easy creation of complex dialogs .
 */

public abstract class VenueDialogBuilder {
    /**
     * Describes what to do with one control in the dialog: the id to look up, optional text to put
     * on it, the listener to attach, and optional fields that must all be valid for the listener
     * to be attached.
     */
    public static class ViewAction {
        /**
         * Passed to findViewById; the listener-only constructor leaves it 0, which normally
         * matches no view, so setAction runs the listener at once instead of attaching it.
         */
        private int mControlId;
        private OnClickListener mOnClickListener;
        private String mText;
        /**
         * Null when built by a constructor without fields, which makes setAction attach the
         * listener with no check; an empty array has the same effect because 0 valid out of 0
         * counts as all valid.
         */
        private IValid[] mFieldsToValidate;

        /**
         * With no control id this fires its listener as soon as it is applied, so as a back-press
         * action it fires on each back press.
         */
        public ViewAction(OnClickListener onClickListener) {
            mControlId = 0;
            mOnClickListener = onClickListener;
            mText = null;
        }

        public ViewAction(int controlId, OnClickListener onClickListener) {
            mControlId = controlId;
            mOnClickListener = onClickListener;
            mText = null;
        }

        /**
         * Called with no fields, the varargs give an empty array rather than null, which still
         * passes validation.
         */
        public ViewAction(int controlId, OnClickListener onClickListener, IValid... fieldsToEnable) {
            mControlId = controlId;
            mText = null;
            mOnClickListener = onClickListener;
            mFieldsToValidate = fieldsToEnable;
        }

        /**
         * The text is applied only if the found view is a TextView; other views ignore it.
         */
        public ViewAction(int controlId, String text, OnClickListener onClickListener) {
            mControlId = controlId;
            mOnClickListener = onClickListener;
            mText = text;
        }

        public ViewAction(int controlId, String text, OnClickListener onClickListener, IValid... fieldsToEnable) {
            mControlId = controlId;
            mText = text;
            mOnClickListener = onClickListener;
            mFieldsToValidate = fieldsToEnable;
        }
    }

    /**
     * Yes runs yesCallback, while No has no listener and only closes the dialog. Any exception
     * while building or showing yields null, so callers must check the result.
     */
    public static AlertDialog create(final Context context, String title, String message, DialogInterface.OnClickListener yesCallback) {
        try {
            return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.button_yes, yesCallback)
                .setNegativeButton(R.string.button_no, null)
                .show();
        } catch (Exception e) {
            return null;
        }
    }

// region DialogPlus replacement
    /**
     * Create a dialog using a predefined resource layout.
     * @param context Context for dialog
     * @param resourceId Resource layout ID
     * @param gravity Dialog Gravity
     * @return DialogPlus
     */
    public static DialogPlus create(Context context, int resourceId, int gravity) {
        // An empty action array means no control gets a listener and the dialog only shows the
        // layout.
        return create(context, resourceId, null, gravity, new ViewAction[0]);
    }

    /**
     * Create a dialog using a predefined View
     * @param context Context for dialog
     * @param layout View layout for dialog
     * @param gravity dialog Gravity
     * @return DialogPlus
     */
    public static DialogPlus create(Context context, View layout, int gravity) {
        // Passing 0 as resource id makes the private create use the View, because it uses the
        // resource id only when it is above 0.
        return create(context, layout, 0, null, gravity, new ViewAction[0]);
    }

    /**
     * Create a dialog using a predefined View
     * @param context Context for dialog
     * @param layout View layout for dialog
     * @param gravity dialog Gravity
     * @param actions Actions for controls on the dialog
     * @return DialogPlus
     */
    public static DialogPlus create(Context context, View layout, int gravity, ViewAction... actions) {
        return create(context, layout, 0, null, gravity, actions);
    }

    /**
     * Create a dialog using a predefined resource layout.
     * @param context Context for dialog
     * @param layout Resource layout ID
     * @param gravity dialog Gravity
     * @param actions Actions for controls on the dialog
     * @return DialogPlus
     */
    public static DialogPlus create(Context context, int layout, int gravity, ViewAction ... actions) {
        // The null back-press action makes back presses run no action.
        return create(context, layout, null, gravity, actions);
    }

    /**
     * Create a dialog using a predefined resource layout. A custom back press action can be set.
     * @param context Context for dialog
     * @param resourceId Resource layout ID
     * @param onBackPressedListener Action executed in back press
     * @param gravity Dialog gravity
     * @param actions Array of actions for controls with variable identifiers
     * @return DialogPlus
     */
    public static DialogPlus create(Context context, int resourceId, ViewAction onBackPressedListener, int gravity, ViewAction ... actions) {
        return create(context, null, resourceId, onBackPressedListener, gravity, actions);
    }

    /**
     * Create a dialog using a predefined View. A custom back press action can be set.
     * @param context Context for dialog
     * @param layout View layout for dialog
     * @param onBackPressedListener Action executed in back press
     * @param gravity Dialog gravity
     * @param actions Array of actions for controls with variable identifiers
     * @return DialogPlus
     */
    public static DialogPlus create(Context context, View layout, ViewAction onBackPressedListener, int gravity, ViewAction... actions) {
        return create(context, layout, 0, onBackPressedListener, gravity, actions);
    }

    /**
     * Shows the dialog before returning, so callers get a visible dialog and need not call show.
     * Actions are applied after create and before show, in array order, so two actions for the
     * same control id leave only the later listener attached.
     */
    private static DialogPlus create(Context context,
                                     View layout,
                                     int resourceId,
                                     ViewAction onBackPressedListener,
                                     int gravity,
                                     ViewAction... actions) {
        DialogPlus plus = DialogPlus.newDialog(context)
            .setContentHolder(resourceId > 0 ? new ViewHolder(resourceId) : new ViewHolder(layout))
            .setGravity(gravity)
            .setExpanded(false)
            .setOnBackPressListener(new OnBackPressListener() {
                @Override
                public void onBackPressed(DialogPlus dialogPlus) {
                    // A back action whose id matches a view only re-runs setAction on that control
                    // rather than firing it, while one without a matching view fires its listener
                    // right away.
                    if (onBackPressedListener != null) {
                        setAction(dialogPlus,
                                  onBackPressedListener.mControlId,
                                  onBackPressedListener.mText,
                                  onBackPressedListener.mOnClickListener,
                                  onBackPressedListener.mFieldsToValidate);
                    }
                }
            })
            .create();

        // A null array, which only an explicit null from a caller can produce, is tolerated here.
        if (actions != null && actions.length > 0) {
            for (ViewAction action : actions) {
                setAction(plus, action.mControlId, action.mText, action.mOnClickListener, action.mFieldsToValidate);
            }
        }

        plus.show();

        return plus;
    }

    private static void setAction(DialogPlus plus,
                                  int controlId,
                                  String text,
                                  OnClickListener onClickListener,
                                  IValid ... fieldsToValidate) {
        // Searches the dialog's views; a missing id gives null, which the next overload treats as
        // a request to run the listener now.
        View view = plus.findViewById(controlId);

        setAction(plus, view, text, onClickListener, fieldsToValidate);
    }

    private static void setAction(final DialogPlus dialog,
                                  View view,
                                  String text,
                                  final OnClickListener onClickListener,
                                  IValid ... fieldsToValidate) {
        if (view != null) {
            if (text != null && view instanceof TextView) {
                TextView textView = (TextView)view;
                textView.setText(text);
            }

            // Validity is checked once, when the action is applied, not on each click. For
            // example, with three fields of which two are valid, validCount ends at 2, not 3, so
            // no listener is attached, even if the third field later becomes valid.
            if (fieldsToValidate != null) {
                int validCount = 0;

                for (IValid field : fieldsToValidate) {
                    if (field.isValid()) validCount++;
                }

                // The click listener is only attached when every field is valid
                if (validCount == fieldsToValidate.length) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // onClickListener may be null; the view then still takes clicks but
                            // nothing happens.
                            if (onClickListener != null) {
                                onClickListener.onClick(dialog, view);
                            }
                        }
                    });
                }
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onClickListener != null) {
                            onClickListener.onClick(dialog, view);
                        }
                    }
                });
            }
        } else if (onClickListener != null){
            // No control found: run the action right away
            onClickListener.onClick(dialog, view);
        }
    }
// endregion

// region DialogPlus based dialogs
    @Deprecated
    public static void create(final Context context, String title, String message, String text, int position, final OnPosExitButtonClickListener arg) {
        // Builds a collapsed DialogPlus with only a gravity and a no-op item listener, sets no
        // content holder, and shows it.
        DialogPlus dialog = DialogPlus.newDialog(context)
                .setGravity(position)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                    }
                })
                .setExpanded(false)
                .create();

        dialog.show();
    }


    @Deprecated
    public static void create(final Context context, int layout, String title, String message, String text, int position, final OnPosExitButtonClickListener arg) {
        // The layout must contain VenueTextViews with ids headerText, contentText and
        // positiveButton and an ImageView with id exitImageView; a missing id throws
        // NullPointerException and a wrong view type throws ClassCastException while building.
        final DialogPlus dialog = DialogPlus.newDialog(context)
                .setContentHolder(new ViewHolder(layout))
                .setGravity(position)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

                    }
                })
                .setExpanded(true)
                .create();

        ((VenueTextView) dialog.getHolderView().findViewById(R.id.headerText)).setText(title);
        ((VenueTextView) dialog.getHolderView().findViewById(R.id.contentText)).setText(message);
        VenueTextView positiveButton = (VenueTextView) dialog.getHolderView().findViewById(R.id.positiveButton);
        positiveButton.setText(text);
        // The colour is read from the selected club when the dialog is built, so a later club
        // change does not recolour an open dialog.
        positiveButton.setTextColor(ClubConfigurationService.Companion.getSelectedClub(context).getSecondaryColorAsColor());
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // arg is not checked when the dialog is built: a null listener fails only when
                // this button is tapped.
                arg.onPositive();
                dialog.dismiss();
            }
        });

        ((ImageView) dialog.getHolderView().findViewById(R.id.exitImageView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                arg.onExit();
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    @Deprecated
    public static void create(final Context context, int layout, String title, String message, String positiveText, String negativeText, int position, final OnPosNegExitButtonClickListener arg) {
        // Same layout contract as the single-button overload, plus a VenueTextView with id
        // negativeButton.
        final DialogPlus dialog = DialogPlus.newDialog(context)
                .setContentHolder(new ViewHolder(layout))
                .setGravity(position)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

                    }
                })
                .setExpanded(true)
                .create();

        ((VenueTextView) dialog.getHolderView().findViewById(R.id.headerText)).setText(title);
        ((VenueTextView) dialog.getHolderView().findViewById(R.id.contentText)).setText(message);
        VenueTextView positiveButton = (VenueTextView) dialog.getHolderView().findViewById(R.id.positiveButton);
        positiveButton.setText(positiveText);
        positiveButton.setTextColor(ClubConfigurationService.Companion.getSelectedClub(context).getSecondaryColorAsColor());
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                arg.onPositive();
                dialog.dismiss();
            }
        });

        VenueTextView negativeButton = (VenueTextView) dialog.getHolderView().findViewById(R.id.negativeButton);
        // Unlike the positive button, the negative one keeps the layout's text colour.
        negativeButton.setText(negativeText);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                arg.onNegative();
                dialog.dismiss();
            }
        });

        ((ImageView) dialog.getHolderView().findViewById(R.id.exitImageView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                arg.onExit();
                dialog.dismiss();
            }
        });

        dialog.show();
    }
// endregion

    public interface OnClickListener {
        /**
         * v is the tapped control, or null when setAction ran the listener directly because no
         * view had the action's id.
         */
        void onClick(DialogPlus dialog, View v);
    }

    @Deprecated
    public interface OnPositiveButtonClickListener {
        void onPositive();
    }

    @Deprecated
    public interface OnExitButtonClickListener {
        void onExit();
    }

    @Deprecated
    public interface OnNegativeButtonClickListener {
        void onNegative();
    }

    /**
     * Combines the three callbacks so one object serves the positive, negative and exit buttons of
     * the three-button create.
     */
    @Deprecated
    public interface OnPosNegExitButtonClickListener extends OnPositiveButtonClickListener, OnNegativeButtonClickListener, OnExitButtonClickListener {
    }

    /**
     * Callback set for the one-button create: positive and exit.
     */
    @Deprecated
    public interface OnPosExitButtonClickListener extends OnPositiveButtonClickListener, OnExitButtonClickListener {
    }
}

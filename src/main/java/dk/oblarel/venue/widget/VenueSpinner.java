/*
 * Tracks the spinner's selected position through an internal listener that every constructor
 * installs, and judges the spinner valid only while a position above 0 is selected. Framework
 * selection events write the shared mSelectedOptionState field and are passed on to an optional
 * callback. isValid reads that field, so it reflects only selections the framework has delivered.
 */
package dk.oblarel.venue.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

import dk.oblarel.venue.mvp.views.interfaces.IValid;

import timber.log.Timber;

public class VenueSpinner extends AppCompatSpinner implements IValid {

    private boolean mIsValid;
    /**
     * Last selected position, or -1 after onNothingSelected; it starts at 0, so isValid returns
     * false until a later option is picked.
     */
    private int mSelectedOptionState;
    private OnItemSelectedListener mListener;

    public interface OnItemSelectedListener {

        void onSelected(int position, String selectedValue);

    }

    /**
     * Non-static inner class, so its callbacks write the enclosing spinner's fields directly;
     * onItemClick only logs.
     */
    public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Timber.d("onItemSelected: " + position);

            mSelectedOptionState = position;

            if (mListener != null) {
                // The second argument is the position as text, not the item's label, e.g. position
                // 3 gives "3".
                mListener.onSelected(position, String.valueOf(position));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // -1 fails the "> 0" check, so clearing the selection makes the spinner invalid.
            mSelectedOptionState = -1;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Timber.d("onItemClick: " + position);
        }
    }

    public VenueSpinner(Context context) {
        super(context);
        init(context, null);
    }

    public VenueSpinner(Context context, int mode) {
        super(context, mode);
        init(context, null);
    }

    public VenueSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VenueSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public VenueSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        Timber.d("init");

        // Adding listener.
        CustomOnItemSelectedListener customListener = new CustomOnItemSelectedListener();
        // The argument implements AdapterView.OnItemSelectedListener, so this resolves to the
        // framework setter rather than the nested-interface overload below.
        setOnItemSelectedListener(customListener);
    }

    @Override
    public boolean isValid() {
        return checkValid();
    }

    private boolean checkValid() {
        // Valid only when an option past the first one is selected.
        mIsValid = mSelectedOptionState > 0;
        return mIsValid;
    }

    /**
     * Overload for the nested interface: it only stores the callback, leaving the internal
     * framework listener in place.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        Timber.d("performClick");
        return super.performClick();
    }
}

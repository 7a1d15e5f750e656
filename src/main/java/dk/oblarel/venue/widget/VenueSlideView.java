/*
 * Seek bar that listens to its own changes and acts only when the user lets go. At the maximum it
 * calls the finish listener; anywhere below it snaps back to zero. Each constructor registers the
 * view as its own listener, and a SeekBar holds only one, so a caller's setOnSeekBarChangeListener
 * would replace this behaviour.
 */
package dk.oblarel.venue.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Slide to confirm: a slider that confirms when it is let go at its end, and slides back when it
 * is let go before.
 */
public class VenueSlideView extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    private OnFinishListener mOnFinishListener;

    public VenueSlideView(Context context) {
        super(context);
        setOnSeekBarChangeListener(this);
    }

    public VenueSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    public VenueSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnSeekBarChangeListener(this);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        // May be left null; then a finished slide calls nothing.
        mOnFinishListener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // E.g. with max 100, letting go at 100 calls onFinish, and letting go at 99 resets to 0.
        if (getProgress() >= getMax()) {
            // Without a listener, a slide released at the end stays at the maximum.
            if (mOnFinishListener != null) {
                mOnFinishListener.onFinish();
            }
        } else {
            setProgress(0);
        }
    }

    public interface OnFinishListener {
        void onFinish();
    }
}

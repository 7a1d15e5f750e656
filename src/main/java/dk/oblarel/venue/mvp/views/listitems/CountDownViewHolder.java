/*
 * Shows a countdown row with a heading, a title, the formatted target date and a background image,
 * and ticks days, hours, minutes and seconds down to the target time. Each holder keeps a single
 * CountDownTimer in mCountDownTimer. setData cancels it, resets the views to the counting state
 * and starts a new one, and when the timer finishes the layout swaps to the done view. A click on
 * the row passes a "CALL_TICKETFLOW" event with the action target and transition details to the
 * callback.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.venueapi.CountDown;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.utils.DateUtil;
import dk.oblarel.venue.utils.ImageLoadHelper;
import dk.oblarel.venue.widget.VenueImageView;
import dk.oblarel.venue.widget.VenueSingleLineTextView;
import dk.oblarel.venue.widget.VenueTextView;

import java.util.concurrent.TimeUnit;

public class CountDownViewHolder extends BaseViewHolder<CountDown> {
    private FrameLayout mImageLayout;
    private FrameLayout mCountdownDone;
    private LinearLayout mCountdownLayout;

    private VenueTextView mTitleView;
    private VenueSingleLineTextView mHeadingView;
    private VenueTextView mStartTimeView;

    private VenueTextView mDaysTextView;
    private VenueTextView mHoursTextView;
    private VenueTextView mMinutesTextView;
    private VenueTextView mSecondsTextView;
    private VenueImageView mBackgroundImage;
    /**
     * Kept so the next setData can cancel it; otherwise an earlier timer would keep writing the
     * old countdown into the same text views.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * The views are looked up before setData because setData writes to all of them.
     */
    public CountDownViewHolder(View itemView, CountDown model, OnClickListener callback) {
        super(itemView);

        mImageLayout = itemView.findViewById(R.id.imageLayout);
        mCountdownDone = itemView.findViewById(R.id.countdownDone);
        mCountdownLayout = itemView.findViewById(R.id.countdownLayout);
        mTitleView = itemView.findViewById(R.id.titleText);
        mHeadingView = itemView.findViewById(R.id.headingText);
        mStartTimeView = itemView.findViewById(R.id.starttimeText);
        mDaysTextView = itemView.findViewById(R.id.daysTextView);
        mHoursTextView = itemView.findViewById(R.id.hoursTextView);
        mMinutesTextView = itemView.findViewById(R.id.minutesTextView);
        mSecondsTextView = itemView.findViewById(R.id.secondsTextView);
        mBackgroundImage = itemView.findViewById(R.id.imageLayoutimageLayout);

        setData(itemView.getContext(), model, callback);
    }

    public void setData(Context context, CountDown item) {
        setData(context, item, null);
    }


    public void setData(final Context context, final CountDown item, final OnClickListener callback) {

        mHeadingView.setText(item.getHeader().toUpperCase());

        mTitleView.setText(item.getTitle());

        String date = DateUtil.getLongFormattedDateTime(item.getTargetDatetime());
        mStartTimeView.setText(date);

        long timeTarget = DateUtil.getDate(item.getTargetDatetime()).getTime();
        // The remaining time is measured from the device clock at bind time. A target already in
        // the past gives a zero or negative duration, which CountDownTimer finishes straight away,
        // so the done view shows.
        long millisecondsUntilTarget = timeTarget - System.currentTimeMillis();
        // Ticks once per second. Each setData call cancels the previous timer and starts another.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Reset before starting, because a rebound holder may still show the done view from an
        // earlier finish.
        mCountdownLayout.setVisibility(View.VISIBLE);
        mCountdownDone.setVisibility(View.GONE);
        mCountDownTimer = new CountDownTimer(millisecondsUntilTarget, 1000) {
            public void onTick(long millisUntilFinished) {

                // Each unit is subtracted before the next is taken. For 90,061,000 ms: 1 day
                // leaves 3,661,000; 1 hour leaves 61,000; 1 minute leaves 1,000; then 1 second,
                // shown as 01 01 01 01.
                long days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished);
                millisUntilFinished -= TimeUnit.DAYS.toMillis(days);

                long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                millisUntilFinished -= TimeUnit.HOURS.toMillis(hours);

                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                millisUntilFinished -= TimeUnit.MINUTES.toMillis(minutes);

                long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);

                // %02d pads to two digits but never cuts: 5 days shows "05", and 120 days shows
                // "120".
                mDaysTextView.setText(String.format("%02d", days));
                mHoursTextView.setText(String.format("%02d", hours));
                mMinutesTextView.setText(String.format("%02d", minutes));
                mSecondsTextView.setText(String.format("%02d", seconds));
            }

            public void onFinish() {
                // setData switches the views back when the holder is rebound.
                mCountdownLayout.setVisibility(View.GONE);
                mCountdownDone.setVisibility(View.VISIBLE);
            }

        }.start();

        ImageLoadHelper.load(context, mBackgroundImage, item.getBackgroundImage());

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {

                    // The event carries the item id and the action target. For the screen it
                    // opens, it also carries the upper-cased title, the background image path and
                    // the image view.
                    Onclick onclick = new Onclick(item.getId(), "CALL_TICKETFLOW",item.getAction().getTarget());
                    onclick.setTransitionTitle(item.getTitle().toUpperCase());
                    onclick.setTransitionImagePath(item.getBackgroundImage());
                    onclick.setTransitionImageView(mBackgroundImage);
                    callback.onClick(onclick);
                }
            }
        });
    }

}

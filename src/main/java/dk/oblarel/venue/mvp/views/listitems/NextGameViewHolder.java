/*
 * Binds one upcoming game to a list row: its title, venue, formatted start time, a live countdown,
 * a background image and the logos of both teams. The constructor looks up the image views and
 * calls setData. setData fills the text, restarts the countdown timer, sizes the two team logos
 * from the screen width and installs a click listener. That listener hands an Onclick carrying the
 * game's id, url and transition data to the callback. The holder keeps one CountDownTimer across
 * binds and cancels it before starting the next, so only the latest game's countdown writes to the
 * four time fields.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.venueapi.NextGame;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.utils.DateUtil;
import dk.oblarel.venue.utils.ImageLoadHelper;
import dk.oblarel.venue.widget.VenueImageView;
import dk.oblarel.venue.widget.VenueSingleLineTextView;
import dk.oblarel.venue.widget.VenueTextView;

import java.util.concurrent.TimeUnit;

/**
 * NextGame listview holder
 */
public class NextGameViewHolder extends BaseViewHolder<NextGame> {
    // Image
    private FrameLayout mImageLayout = mView.findViewById(R.id.imageLayout);
    /**
     * These field initializers run after super(itemView) has returned, so each lookup reads the
     * mView that the base constructor set.
     */
    private FrameLayout mImageLayoutPlayerHome = mView.findViewById(R.id.layoutPlayerHomeImageView);
    private FrameLayout mImageLayoutPlayerGuest = mView.findViewById(R.id.layoutPlayerGuestImageView);
    private FrameLayout mCountdownDone = mView.findViewById(R.id.countdownDone);
    private LinearLayout mCountdownLayout = mView.findViewById(R.id.countdownLayout);
    private VenueImageView mBackgroundImage;
    private VenueImageView mImagePlayerGuest;
    private VenueImageView mImagePlayerHome;
    // Text views
    private VenueSingleLineTextView mHeadingView = mView.findViewById(R.id.headingText);
    private VenueTextView mBodyView = mView.findViewById(R.id.bodyText);
    private VenueTextView mStartTimeView = mView.findViewById(R.id.starttimeText);
    private VenueTextView mDaysTextView = mView.findViewById(R.id.daysTextView);
    private VenueTextView mHoursTextView = mView.findViewById(R.id.hoursTextView);
    private VenueTextView mMinutesTextView = mView.findViewById(R.id.minutesTextView);
    private VenueTextView mSecondsTextView = mView.findViewById(R.id.secondsTextView);
    // Countdown
    private CountDownTimer mCountDownTimer;

    /**
     * Binds the item straight away with the given callback, so the row is filled and clickable as
     * soon as it is built.
     */
    public NextGameViewHolder(View itemView, NextGame item, OnClickListener callback) {
        super(itemView);
        mBackgroundImage = itemView.findViewById(R.id.backgroundImage);
        mImagePlayerGuest = itemView.findViewById(R.id.playerGuestImageView);
        mImagePlayerHome = itemView.findViewById(R.id.playerHomeImageView);
        setData(itemView.getContext(), item, callback);
    }

    @Override
    public void setData(Context context, NextGame item) {
        // Binding without a callback still installs a click listener, but that listener does
        // nothing because its callback check fails.
        setData(context, item, null);
    }

    /**
     * Set data to view
     * @param context context
     * @param item data to show
     * @param callback onClick callback
     */
    public void setData(Context context, final NextGame item, final OnClickListener callback) {

        mHeadingView.setText(item.getTitle().toUpperCase());
        mBodyView.setText(item.getVenue());

        String startTime = DateUtil.getLongFormattedDateTime(item.getStartTime());
        mStartTimeView.setText(startTime);

        // Milliseconds from now until kick-off. This is zero or negative once the start time has
        // passed.
        long countdownInt = DateUtil.getDate(item.getStartTime()).getTime();
        long now = System.currentTimeMillis();
        long timeRemaining = countdownInt - now;
        // A reused holder still has the previous game's timer running; without cancelling it, two
        // timers would write into the same day/hour/minute/second views.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Resets the visibility, because an earlier onFinish may have hidden the countdown and
        // shown the done view.
        mCountdownLayout.setVisibility(View.VISIBLE);
        mCountdownDone.setVisibility(View.GONE);
        // Ticks once per second. If timeRemaining is zero or negative, CountDownTimer.start calls
        // onFinish immediately, so a game that has already started shows the done view at once.
        mCountDownTimer = new CountDownTimer(timeRemaining, 1000) {
            public void onTick(long millisUntilFinished) {
                String f = "%02d";
                // Splits the remaining time by subtracting each whole unit in turn. For example,
                // 93,784,000 ms is 1 day, leaving 7,384,000 ms, which is 2 hours, leaving 184,000
                // ms, which is 3 minutes, leaving 4,000 ms, which is 4 seconds.
                long days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished);
                millisUntilFinished -= TimeUnit.DAYS.toMillis(days);
                long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                millisUntilFinished -= TimeUnit.HOURS.toMillis(hours);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                millisUntilFinished -= TimeUnit.MINUTES.toMillis(minutes);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);

                // %02d zero-pads to at least two digits, so the example shows 01 02 03 04. A wait
                // of 100 days or more shows three digits.
                mDaysTextView.setText(String.format(f, days));
                mHoursTextView.setText(String.format(f, hours));
                mMinutesTextView.setText(String.format(f, minutes));
                mSecondsTextView.setText(String.format(f, seconds));
            }

            public void onFinish() {
                mCountdownLayout.setVisibility(View.GONE);
                mCountdownDone.setVisibility(View.VISIBLE);
            }
        }.start();


        // Reads the real display width, including system bars, to size the logos.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        // This is a 16:9 height for the full width. Integer division happens first, so a width of
        // 1080 gives 1080/16 = 67, and 67*9 = 603 px.
        int correctheight = (screenWidth/16) * 9;

// Load background image
        ImageLoadHelper.load(context, mBackgroundImage, item.getBackgroundImage());

        // Only resizes the logos when the width is at least 16 px. A narrower width gives 0, and
        // the logos keep their layout sizes.
        if (correctheight > 0) {
            // Fix home image size
            FrameLayout.LayoutParams imageHome = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            imageHome.height = correctheight;
            imageHome.width = correctheight;
            // The negative margin is about 30% of the size, computed with integer steps: 603/10 =
            // 60, and 60*3 = 180, which gives -180 px. The home logo is pushed that far past its
            // left edge.
            int margins = correctheight/10*3 * -1;
            imageHome.setMargins(margins, 0, 0, 0);
            mImagePlayerHome.setLayoutParams(imageHome);
            // The home logo tilts -10 degrees and the guest logo +10 degrees, so the two lean in
            // opposite directions.
            mImagePlayerHome.setRotation(-10);

            // Fix guest image size
            FrameLayout.LayoutParams imageGuest = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            imageGuest.height = correctheight;
            imageGuest.width = correctheight;
            // Uses the same negative margin, but on the right side, so the guest logo mirrors the
            // home logo.
            imageGuest.setMargins(0, 0, margins, 0);

            mImagePlayerGuest.getLayoutParams().height = correctheight;
            mImagePlayerGuest.getLayoutParams().width = correctheight;
            mImagePlayerGuest.setLayoutParams(imageGuest);
            mImagePlayerGuest.setRotation(10);
        }

        // Load guest
        if (item.getGuestTeam() != null) {
            // A team logo is requested only when the URL is non-null and non-empty.
            if(item.getGuestTeam().getLogo()!= null && !item.getGuestTeam().getLogo().equals("")) {
                ImageLoadHelper.load(context, mImagePlayerGuest, item.getGuestTeam().getLogo());
            }
        }
        // Load home
        if( item.getHomeTeam() != null) {
            if(item.getHomeTeam().getLogo() != null && !item.getHomeTeam().getLogo().equals("")) {
                ImageLoadHelper.load(context, mImagePlayerHome, item.getHomeTeam().getLogo());
            }
        }

        // Click listener
        this.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback the click is ignored.
                if (callback != null) {
                    // Carries the game's url with the ticket-flow action, along with the same
                    // upper-cased title as the heading.
                    Onclick clicked = new Onclick(item.getId(), "CALL_TICKETFLOW", item.getUrl());
                    clicked.setTransitionTitle(item.getTitle().toUpperCase());
                    clicked.setTransitionImagePath(item.getBackgroundImage());
                    // Passes the background view itself so that the receiver can animate from it.
                    clicked.setTransitionImageView(mBackgroundImage);
                    callback.onClick(clicked);
                }
            }
        });
    }
}

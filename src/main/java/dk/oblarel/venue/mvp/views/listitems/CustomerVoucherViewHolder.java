/*
 * Binds a voucher to a list row and, when the voucher has an expiry time, runs a countdown that
 * rewrites the flag text once per second. The first constructor wires the flag views, icon and
 * tint, and puts the club's primary color behind the countdown text; the second constructor only
 * finds the heading and the background image. All setData overloads end in the four-argument one.
 * It fills the texts and image, restarts the timer held in a field so a reused holder never runs
 * two, and installs a click handler that carries transition data.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import dk.oblarel.venue.R;
import dk.oblarel.venue.generel.FlagImageHelper;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.venueapi.Voucher;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;
import dk.oblarel.venue.utils.ImageLoadHelper;
import dk.oblarel.venue.widget.VenueImageView;
import dk.oblarel.venue.widget.VenueSingleLineTextView;
import dk.oblarel.venue.widget.VenueTextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

public class CustomerVoucherViewHolder extends BaseViewHolder<Voucher> {

    // UI references
    private VenueTextView mHeadingText;
    private VenueTextView mBodyText;
    private VenueImageView mBackgroundImage;
    private View mFlagContainer;
    private VenueImageView mFlagImage;
    private VenueTextView mFlagText;
    /**
     * Timer of the voucher currently shown, kept so the next bind can cancel it.
     */
    private CountDownTimer mCountDownTimer;

    public CustomerVoucherViewHolder(View view, Voucher item, OnClickListener listener) {
        super(view);
        mHeadingText = mView.findViewById(R.id.headingText);
        mBodyText = mView.findViewById(R.id.bodyText);
        mBackgroundImage = mView.findViewById(R.id.backgroundImage);
        mFlagContainer = mView.findViewById(R.id.flagContainer);
        mFlagImage = mFlagContainer.findViewById(R.id.flagImageView);

        mFlagImage.setImageResource(R.drawable.ic_main_voucher);
        ViewGroup flagBase = mFlagContainer.findViewById(R.id.flagBase);
        VenueImageView triangle = mFlagContainer.findViewById(R.id.flagTriangle);
        FlagImageHelper.setFlagColor(view.getContext(), flagBase, triangle);
        mFlagText = mFlagContainer.findViewById(R.id.flagTextCountdown);

        mFlagText.setBackgroundColor(ClubConfigurationService.Companion.getSelectedClub(view.getContext()).getPrimaryColorAsColor());

        setData(view.getContext(), item, listener);
    }

    public CustomerVoucherViewHolder(View view, Voucher item, OnClickListener listener, String actionType) {
        super(view);
        mHeadingText = mView.findViewById(R.id.headingText);
        mBackgroundImage = mView.findViewById(R.id.backgroundImage);

        setData(view.getContext(), item, listener, actionType);
    }

    @Override
    public void setData(Context context, Voucher item) {
        setData(context, item, null);
    }

    public void setData(Context context, Voucher item, final OnClickListener onClickListener) {
        // Defaults the action type to "CALL_VOUCHER_REDEEM" for callers that pass none.
        setData(context, item, onClickListener, "CALL_VOUCHER_REDEEM");
    }

    public void setData(Context context, Voucher item, final OnClickListener onClickListener, String actionType) {

        if (item == null) return;

        final Voucher voucher = item;
        final String itemActionType = actionType;

        if (mHeadingText != null) {
            mHeadingText.setText(item.getHeader().toUpperCase());
            // Hidden when the header is empty, so an empty header takes no space in the row.
            mHeadingText.setVisibility(TextUtils.isEmpty(item.getHeader()) ? View.GONE : View.VISIBLE);
        }

        if (mBodyText != null) {
            mBodyText.setText(item.getTeaser().toUpperCase());
            mBodyText.setVisibility(TextUtils.isEmpty(item.getTeaser()) ? View.GONE : View.VISIBLE);
        }

        if (mBackgroundImage != null) {
            ImageLoadHelper.load(context, mBackgroundImage, item.getBackgroundImage());
        }

        // A rebound holder stops the timer of the voucher it showed before.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        try {
            if (item.getExpireDatetime() != null && !item.getExpireDatetime().isEmpty()) {
                // Expects a timestamp with an offset such as "+02:00" or "Z". A string that does
                // not parse throws ParseException, which the catch below logs without touching the
                // flag.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
                Date dateEpoch = dateFormat.parse(item.getExpireDatetime());

                // Only a time later than one millisecond after the epoch starts a timer.
                if (dateEpoch.getTime() > 1) {
                    mFlagText.setVisibility(View.VISIBLE);
                    // An expiry already in the past gives a zero or negative duration, for which
                    // CountDownTimer calls onFinish straight away, so the flag shows the expired
                    // text.
                    long mTimeLeft = dateEpoch.getTime() - System.currentTimeMillis();
                    mCountDownTimer = new CountDownTimer(mTimeLeft, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Picks the largest whole unit using strict comparisons: 90,000,000 ms
                            // shows 1 day in the singular form, exactly 86,400,000 ms falls
                            // through to hours and shows 24, 150,000 ms shows 2 min, and 45,000 ms
                            // shows 45 sek.
                            if (millisUntilFinished > 86_400_000) { //Days
                                int days = (int) (millisUntilFinished / 86_400_000);
                                // Days and hours switch to a singular suffix at exactly one;
                                // minutes and seconds use the same suffix for every count.
                                if (days == 1)
                                    mFlagText.setText(days + " dag");
                                else
                                    mFlagText.setText(days + " dage");
                            } else if (millisUntilFinished > 3_600_000) { //Hours
                                int hours = (int) (millisUntilFinished / 3_600_000);
                                if (hours == 1)
                                    mFlagText.setText(hours + " time");
                                else
                                    mFlagText.setText(hours + " timer");
                            } else if (millisUntilFinished > 60_000) { //Minutes
                                int minuts = (int) (millisUntilFinished / 60_000);
                                mFlagText.setText(minuts + " min");
                            } else { // Seconds
                                int seconds = (int) (millisUntilFinished / 1_000);
                                mFlagText.setText(seconds + " sek");
                            }
                        }

                        @Override
                        public void onFinish() {
                            mFlagText.setText("Udløbet");
                        }
                    }.start();
                }
            }//END IF
        }//END TRY
        catch (Exception e) {
            // Any exception in the countdown setup is only logged, so the click handler below is
            // still installed.
            Timber.e("Voucher Countdown: " + e);
        }


        mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    Onclick onclick = new Onclick(voucher.getId(), itemActionType);
                    // The header and background image path go with the click, so the screen that
                    // opens can show them during its transition.
                    onclick.setTransitionTitle(item.getHeader());
                    onclick.setTransitionImagePath(item.getBackgroundImage());
                    onClickListener.onClick(onclick);
                }
            }
        });
    }
}

/*
 * Shows a ticket purchase for an event: the ticket count and event title, the venue, the start
 * date, a background image, and a flag whose text counts down to the event start. The constructor
 * colours the flag and makes its text visible once. setData fills the row from the Event, makes a
 * click report a "CALL_TICKETDETAILS" event, and replaces any running countdown timer with a new
 * one. Everything in setData depends on the Event, so a null event leaves the row as it was.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dk.oblarel.venue.R;
import dk.oblarel.venue.generel.FlagImageHelper;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.venueapi.CustomerEvents;
import dk.oblarel.venue.models.venueapi.Event;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;
import dk.oblarel.venue.utils.DateUtil;
import dk.oblarel.venue.utils.ImageLoadHelper;
import dk.oblarel.venue.widget.VenueImageView;
import dk.oblarel.venue.widget.VenueSingleLineTextView;
import dk.oblarel.venue.widget.VenueTextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

public class CustomerEventViewHolder extends BaseViewHolder<CustomerEvents> {
    private VenueSingleLineTextView mTitleView;
    private VenueSingleLineTextView mStadiumView;
    private VenueTextView mStartTimeView;
    private View mFlagContainer;
    private VenueImageView mFlagImage;
    private VenueTextView mFlagText;
    private ImageView mBackgroundImage;
    /**
     * Held so a rebind can cancel the earlier countdown before starting another on the same flag
     * text.
     */
    private CountDownTimer mCountDownTimer;

    public CustomerEventViewHolder(View itemView, CustomerEvents model, Event flow, OnClickListener callback) {
        super(itemView);

        mTitleView = itemView.findViewById(R.id.titleText);
        mStadiumView = itemView.findViewById(R.id.stadiumText);
        mStartTimeView = itemView.findViewById(R.id.starttimeText);

        mFlagContainer = mView.findViewById(R.id.flagContainer);
        mFlagImage = mFlagContainer.findViewById(R.id.flagImageView);
        mFlagImage.setImageResource(R.drawable.ic_main_ticket);
        mFlagText = mFlagContainer.findViewById(R.id.flagTextCountdown);
        ViewGroup mFlagBase =mFlagContainer.findViewById(R.id.flagBase);
        VenueImageView flagTriangle =mFlagContainer.findViewById(R.id.flagTriangle);
        // The flag shapes take their colour from FlagImageHelper, while the text background below
        // uses the selected club's primary colour.
        FlagImageHelper.setFlagColor(itemView.getContext(), mFlagBase,flagTriangle);
        mFlagText.setVisibility(View.VISIBLE);
        mFlagText.setBackgroundColor(ClubConfigurationService.Companion.getSelectedClub(itemView.getContext()).getPrimaryColorAsColor());
        mBackgroundImage = mView.findViewById(R.id.backgroundImage);

        setData(itemView.getContext(), model, flow, callback);
    }

    public void setData(Context context, CustomerEvents item) {
        // Passes a null event, so this overload changes no views.
        setData(context, item, null, null);
    }

    public void setData(final Context context, final CustomerEvents item, final Event flow, final OnClickListener callback) {

        if(flow!=null) {
            // For 2 tickets and the title "Final", this gives "2 X " plus the buy-ticket string
            // plus ", FINAL". Only the event title is upper-cased.
            mTitleView.setText(item.getTickets().size()+" X "+context.getString(R.string.activity_title_buy_ticket)+", "+flow.getTitle().toUpperCase());
            mStadiumView.setText(flow.getVenue());

            String date = DateUtil.getLongFormattedDateTime(flow.getStartTime());
            mStartTimeView.setText(date);

            ImageLoadHelper.load(context, mBackgroundImage, flow.getBackgroundImage());

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        Onclick onclick = new Onclick(item.getId(), "CALL_TICKETDETAILS");
                        onclick.setTransitionTitle(flow.getTitle());
                        onclick.setTransitionImagePath(flow.getBackgroundImage());
                        onclick.setTransitionImageView(mBackgroundImage);
                        callback.onClick(onclick);
                    }
                }
            });

            // Cancelled and cleared before parsing, so if parsing fails below, no timer from an
            // earlier bind keeps running.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }

            // Show the time left until the event start in the flag text
            try {
                // Expects a date, a literal 'T', a time to the second, and a zone offset written
                // as Z or with a colon, such as +01:00. Any other shape throws and is caught
                // below.
                SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
                Date sTime = sDate.parse(flow.getStartTime());
                System.out.println("DateFormatting: "+sTime);

                long timeTarget = sTime.getTime();
                long millisecondsUntilTarget = timeTarget - System.currentTimeMillis();
                mCountDownTimer = new CountDownTimer(millisecondsUntilTarget, 1000) {
                    public void onTick(long millisUntilFinished) {
                        String countdownText = "";
                        // Only the largest unit is shown, using integer division. Because the test
                        // is a strict >, exactly one day (86,400,000 ms) falls into the hours
                        // branch as 24 hours. 90,000,000 ms gives 1 with the singular day string,
                        // and 200,000,000 ms gives 2 days.
                        if(millisUntilFinished>1000*60*60*24){
                            int days = (int) (millisUntilFinished/(1000*60*60*24));
                            if(days==1) {
                                countdownText = days+" "+context.getString(R.string.text_countdown_day).toLowerCase();
                                mFlagText.setText(countdownText);
                            }else{
                                countdownText = days+" "+context.getString(R.string.text_countdown_days).toLowerCase();
                                mFlagText.setText(countdownText);
                            }
                        }else if(millisUntilFinished>1000*60*60){
                            // For example, 5,400,000 ms (90 minutes) gives 1 with the singular
                            // hour string.
                            int hours = (int) (millisUntilFinished/(1000*60*60));
                            if(hours==1) {
                                countdownText = hours + " " + context.getString(R.string.text_countdown_hour).toLowerCase();
                                mFlagText.setText(countdownText);
                            }
                            else{
                                countdownText = hours + " " + context.getString(R.string.text_countdown_hours).toLowerCase();
                                mFlagText.setText(countdownText);
                            }
                        }else if(millisUntilFinished>1000*60){
                            // Minutes and seconds use short unit strings with no singular form;
                            // 90,000 ms shows 1 minute.
                            int minutes = (int) (millisUntilFinished/(1000*60));
                            countdownText = minutes + " " + context.getString(R.string.text_countdown_minute_short).toLowerCase();
                            mFlagText.setText(countdownText);
                        }else{
                            int seconds = (int) (millisUntilFinished/1000);
                            countdownText = seconds + " " + context.getString(R.string.text_countdown_second_short).toLowerCase();
                            mFlagText.setText(countdownText);
                        }


                    }

                    public void onFinish() {
                        // Shown once the start time passes; a start already in the past reaches
                        // this right away.
                        mFlagText.setText(context.getString(R.string.button_expired).toLowerCase());
                    }

                }.start();
            }catch (Exception ex){
                // A parse or timer error is only logged, and the flag keeps whatever text it had.
                Timber.e("Voucher Countdown: "+ex);
            }
        }
    }
}

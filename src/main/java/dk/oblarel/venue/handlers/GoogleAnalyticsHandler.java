/*
 * Sends Firebase Analytics events through a singleton that reads an on/off flag from app resources
 * when it is built. The public logEvent overloads turn their enums into strings and all lead to
 * one private method. That method returns early when the flag is off. Otherwise it builds a Bundle
 * with an optional item id, an optional named parameter and the content type. The enums map each
 * event, parameter and content value to the string sent to Firebase.
 */
package dk.oblarel.venue.handlers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import dk.oblarel.venue.R;

public class GoogleAnalyticsHandler
{
    private static GoogleAnalyticsHandler instance;
    private Context mContext;
    private FirebaseAnalytics mTracker;
    /**
     * Read once from R.bool.google_analytics_enabled; when it is false, every logEvent call
     * returns without sending anything.
     */
    private boolean mEnabled;

    public GoogleAnalyticsHandler(Context context)
    {
        mContext = context;
        // The tracker is fetched before mEnabled is set, so the Firebase instance exists even when
        // tracking is disabled.
        mTracker = getDefaultTracker();
        mEnabled = context.getResources().getBoolean(R.bool.google_analytics_enabled);
    }

    /**
     * Returns a singleton instance of the GoogleAnalyticsHandler
     */
    public static GoogleAnalyticsHandler getInstance(Context context)
    {
        // The context given on the first call is kept; contexts passed on later calls are ignored.
        if (instance == null)
        {
            instance = new GoogleAnalyticsHandler(context);
        }

        return instance;
    }


    /**
     * Gets the default tracker, used to send Google Analytics events
     *
     * @return The tracker ready to send events
     */
    protected synchronized FirebaseAnalytics getDefaultTracker()
    {
        if (mTracker == null)
        {
            mTracker = FirebaseAnalytics.getInstance(mContext);
        }
        return mTracker;
    }

    /**
     * Tracks a Google Analytics event
     */
    public void logEvent(String eventName, ContentType contentValue)
    {
        // Passing null alongside a ContentType selects the ParameterType overload, so no named
        // parameter is added, and item id 0 means no item id is sent.
        logEvent(eventName, 0L, null, contentValue);
    }

    /**
     * Tracks a Google Analytics event
     */
    public void logEvent(EventType eventName, ParameterType parameterType, ContentType contentValue)
    {
        // This overload calls toString on all three enums without a null check, so parameterType
        // and contentValue must be non-null.
        logEvent(eventName.toString(), 0L, parameterType.toString(), contentValue.toString());
    }

    /**
     * Tracks a Google Analytics event
     */
    public void logEvent(String eventName, long itemId, ContentType contentValue)
    {
        logEvent(eventName, itemId, null, contentValue);
    }

    /**
     * Tracks a Google Analytics event
     */
    public void logEvent(String eventName, long itemId, ParameterType parameterValue, ContentType contentValue)
    {
        // A null parameter stays null, so the private method adds no named parameter.
        logEvent(eventName, itemId, (parameterValue != null ? parameterValue.toString() : null), contentValue.toString());
    }

    /**
     * Base method for tracking Google Analytics events
     */
    private void logEvent(String eventName, long itemId, String parameterValueString, String contentValueString)
    {
        if (!mEnabled)
        {
            return;
        }

        Bundle bundle = new Bundle();
        // Only positive ids are sent, as strings; the value 0, used by the overloads without an
        // id, leaves ITEM_ID out.
        if (itemId > 0)
        {
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "" + itemId);
        }

        if (parameterValueString != null)
        {
            // The parameter key is the ParameterType string, for example state, and its value is
            // the content string cut to at most 36 characters. REDEEM_PRODUCT_FLOW, at 19
            // characters, is kept whole, while a 40-character value keeps only its first 36.
            bundle.putString(parameterValueString, contentValueString.length() > 36 ? contentValueString.substring(0, 36) : contentValueString);
        }

        if (contentValueString != null)
        {
            // The content type is sent upper-cased, so SUCCESS, whose string is success, arrives
            // as SUCCESS.
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentValueString.toUpperCase());
        }

        mTracker.logEvent(eventName, bundle);
    }

    public enum EventType
    {
        CREATE_PROFILE("create_profile", 1);

        private String stringValue;
        private int intValue;

        EventType(String toString, int value)
        {
            stringValue = toString;
            intValue = value;
        }

        @Override
        public String toString()
        {
            return stringValue;
        }
    }

    /**
     * Each constant's string is the value sent to Firebase. The lower-case ones (success, failed,
     * cancelled) reach the CONTENT_TYPE entry upper-cased, but they keep their case when used as a
     * truncated parameter value.
     */
    public enum ContentType
    {
        SPLASH("SPLASH", 1),
        FRONTPAGE("FRONTPAGE", 2),
        INTRO("INTRO", 3),
        LOGIN("LOGIN", 4),
        LOGIN_SUCCESS("LOGIN_SUCCESS", 17),
        LOGIN_FAILED("LOGIN_FAILED", 18),
        CREATE_PROFILE("CREATE_PROFILE", 5),
        UPDATE_PROFILE("UPDATE_PROFILE", 6),
        TICKET_FLOW("TICKET_FLOW", 7),
        SEACONCARD_FLOW("SEACONCARD_FLOW", 8),
        SETTINGS("SETTINGS", 9),
        MESSAGES("MESSAGES", 10),
        REDEEM_PRODUCT_FLOW("REDEEM_PRODUCT_FLOW", 11),
        PAYMENT_FLOW("PAYMENT_FLOW", 12),
        ORDER_HISTORY("ORDER_HISTORY", 13),
        MESSAGE_DETAILS("MESSAGE_DETAILS", 14),
        WEBVIEW_OPEN("WEBVIEW_OPEN", 15),
        REDEEM_VOUCHER("REDEEM_VOUCHER", 16),

        PRODUCT_ENTERED("PRODUCT_ENTERED", 19),
        PRODUCT_ADDED_BASKET("PRODUCT_ADDED_BASKET", 20),
        PRODUCT_REDEEMED("PRODUCT_REDEEMED", 25),

        VOUCHER_CLAIM_ENTERED("VOUCHER_CLAIM_ENTERED", 21),
        VOUCHER_CLAIMED("VOUCHER_CLAIMED", 22),
        VOUCHER_REDEEM_ENTERED("VOUCHER_REDEEM_ENTERED", 23),
        VOUCHER_REDEEMED("VOUCHER_REDEEMED", 24),


        SUCCESS("success", 25),
        FAILED("failed", 26),
        CANCELLED("cancelled", 27);


        private String stringValue;
        private int intValue;

        ContentType(String toString, int value)
        {
            stringValue = toString;
            intValue = value;
        }

        @Override
        public String toString()
        {
            return stringValue;
        }
    }

    public enum ParameterType
    {
        STATE("state", 1);

        private String stringValue;
        private int intValue;

        ParameterType(String toString, int value)
        {
            stringValue = toString;
            intValue = value;
        }

        @Override
        public String toString()
        {
            return stringValue;
        }
    }


    public abstract class Event extends FirebaseAnalytics.Event
    {

    }
}

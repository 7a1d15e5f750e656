/*
 * Caches internet connectivity in a static tri-state flag and tells the app through a local
 * broadcast when the flag flips. onReceive is fired by the system. It polls ConnectivityManager
 * through isConnected(context), then calls setIsConnected with a context, so a change sends
 * NETWORK_CONNECTIVITY_UPDATE carrying a boolean under NETWORK_IS_CONNECTED. Other callers can
 * read the cached flag with isConnected(), or update it without a broadcast by passing no context.
 */
package dk.oblarel.venue.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

public class ConnectivityReceiver extends BroadcastReceiver {


    // Config
    public static final String NETWORK_IS_CONNECTED = "NETWORK_CONNECTIVITY_STATUS";
    public static final String NETWORK_CONNECTIVITY_UPDATE = "NETWORK_CONNECTIVITY_UPDATE";

    // Internal
    private static int mIsConnected = -1;

    public ConnectivityReceiver() {
        super();
    }


    /**
     * Returns false without touching the cached flag when there is no manager or no active
     * network. Otherwise it stores the result, but with no context, so nothing is broadcast from
     * here.
     */
    public static boolean isConnected(Context context) {

        // Check the state
        ConnectivityManager conMngr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMngr == null || conMngr.getActiveNetworkInfo() == null)
            return false;
        try {
            boolean isConnected = (conMngr.getActiveNetworkInfo().isConnected() && conMngr.getActiveNetworkInfo().isAvailable());
            setIsConnected(isConnected);
            return isConnected;
        } catch (Exception e) {
            return false;
        }
    }

    public static void setIsConnected(Boolean isConnected) {
        setIsConnected(isConnected, null);
    }

    public static void setIsConnected(Boolean isConnected, Context context) {
        // The flag starts at -1, so the first call counts as a change whichever value it reports.
        int newConnState = isConnected ? 1 : 0;

        // Only react on changes
        if (mIsConnected != newConnState) {
            Timber.d("Internet: " + (isConnected ? "Connected" : "Disconnected"));

            // Store new state
            mIsConnected = newConnState;

            // Make the app react to the changes
            if (context != null)
                broadcastChanges(context);
        }
    }

    /**
     * Also returns false while the state is still unknown (-1).
     */
    public static Boolean isConnected() {
        return mIsConnected > 0;
    }

    private static void broadcastChanges(Context context) {
        try {
            Timber.d("Internet Broadcasting: " + ((mIsConnected > 0) ? "Connected" : "Disconnected"));
            Intent intent = new Intent(NETWORK_CONNECTIVITY_UPDATE);
            intent.putExtra(NETWORK_IS_CONNECTED, (mIsConnected > 0));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // isConnected(context) already stores the new state, so compare against the state from before the check
        int previousState = mIsConnected;
        boolean connected = isConnected(context);
        mIsConnected = previousState;
        // Passing the context is what makes a detected change reach broadcastChanges.
        setIsConnected(connected, context);
    }
}

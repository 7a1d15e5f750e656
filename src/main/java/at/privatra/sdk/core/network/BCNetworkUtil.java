package at.privatra.sdk.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Reads the device's connectivity state.
 */
public class BCNetworkUtil {

    /**
     * True when there is an active network that is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the active network is a slow (2G) mobile connection, or there is none.
     */
    public static boolean isBadNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // No active network, or one that is not connected yet, counts as bad, so offline is
        // treated like a slow link.
        if (info == null || !info.isConnected()) {
            return true;
        }
        // Only mobile links are graded. A connected link of any other type is never bad.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // The listed subtypes are the 2G technologies. Any other subtype, including one this list
        // does not know, counts as good.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, which is treated as having no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}

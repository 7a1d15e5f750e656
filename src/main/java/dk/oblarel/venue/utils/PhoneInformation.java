/*
 * Reports device and app details: the app version, a device pseudo-ID, OS and model strings,
 * another package's info, and logged signing-key hashes. It is used through a synchronized lazy
 * singleton that keeps the first Context it is given. The version name and the fallback pseudo-ID
 * are cached in static fields after they are first computed, so they last for the whole process,
 * not just one instance.
 */
package dk.oblarel.venue.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import dk.oblarel.venue.generel.VenueApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import timber.log.Timber;

public class PhoneInformation {

    private Context mContext;
    private static PhoneInformation instance;

    private static String mVersionName;
    private static String mSerialNumber;
    private static String mPhoneNumber;
    private static String mUniquePseudoId;
    TelephonyManager mTelephonyManager;

    public static synchronized PhoneInformation getInstance(Context context) {

        if (instance == null) {
            instance = new PhoneInformation(context);
        }
        return instance;
    }

    public PhoneInformation(Context context) {
        mContext = context;
        // The TelephonyManager comes from the application object rather than from the Context that
        // was passed in.
        TelephonyManager telephonyManager = (TelephonyManager) VenueApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

        mTelephonyManager = telephonyManager;
    }

    public String getAppVersion() {

        // Cached after the first lookup; if the package cannot be found, "N/A" is stored and
        // returned on every later call.
        if (mVersionName == null) {
            try {
                PackageManager packageManager = mContext.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(
                        mContext.getPackageName(), 0);
                mVersionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e1) {
                mVersionName = "N/A";
            }
        }
        return mVersionName;

    }

    public String getUniquePseudoId() {
        if (mUniquePseudoId == null) {
            try {
                // Builds "35" followed by seven digits, each a Build string length modulo 10; a
                // 12-character BOARD contributes 2, and the result is a nine-character string.
                String m_szDevIDShort = "35" +
                        Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                        Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;

                String serial;

                try {
                    // Build.SERIAL is read by reflection, so a missing field, or a null value when
                    // toString is called, ends in the catch below.
                    serial = android.os.Build.class.getField("SERIAL").get(null).toString();
                    // On this path the UUID is returned directly and not stored, so it is rebuilt
                    // on each call; only the fallback below is cached.
                    return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
                } catch (Exception e) {
                    // With this fixed serial, the ID depends only on the Build-length digits, so
                    // devices with the same lengths get the same ID.
                    serial = "serial"; // some value
                }

                // The two String hash codes become the UUID's high and low 64 bits, each int
                // widened to a long with its sign extended.
                mUniquePseudoId = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
            } catch (Exception e) {
                mUniquePseudoId = "N/A";
            }
        }

        return mUniquePseudoId;
    }

    public String getOSVersion() {

        // The result reads "Android ", then the release, then the model in parentheses.
        String result = "Android " + android.os.Build.VERSION.RELEASE + " (" + Build.MODEL + ")";
        return result;
    }

    public String getDeviceModel() {
        String deviceModel = Build.MODEL;
        return deviceModel;
    }

    public PackageInfo getClientPackageInfo(String packageName) {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            // null means the package is not installed or not visible to this app.
            return null;
        }
        return packageInfo;
    }

    public void getFacebookKeyHash(String packageName) {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" resolves to SHA-1; each signing signature is hashed on its own, and its
                // Base64 digest goes to the debug log, since the method returns nothing.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("PackageName:", packageName);
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            Timber.e(e);
        }
    }
}

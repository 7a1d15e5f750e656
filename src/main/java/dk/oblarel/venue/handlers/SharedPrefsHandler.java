/*
 * Keeps two long timestamps, one for the last enter notification and one for the last exit
 * notification, in a private preferences file that the constructor opens once for all four
 * accessors.
 */
package dk.oblarel.venue.handlers;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHandler {

    private Context mContext;
    private SharedPreferences sharedPrefs;

    public SharedPrefsHandler(Context context){
        this.mContext = context;
        sharedPrefs = mContext.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
    }

    public long getLastEnterNotification() {
        // Gives 0 until the setter has stored a time.
        return sharedPrefs.getLong("LAST_ENTER_NOTIFICATION", 0);
    }

    public void setLastEnterNotification(long currentTime) {
        SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
        sharedPrefsEditor.putLong("LAST_ENTER_NOTIFICATION", currentTime);
        // apply writes to disk in the background and returns at once, while the getter already
        // sees the new value.
        sharedPrefsEditor.apply();
    }

    public long getLastExitNotification() {
        return sharedPrefs.getLong("LAST_EXIT_NOTIFICATION", 0);
    }

    public void setLastExitNotification(long currentTime) {
        SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
        sharedPrefsEditor.putLong("LAST_EXIT_NOTIFICATION", currentTime);
        sharedPrefsEditor.apply();
    }

}

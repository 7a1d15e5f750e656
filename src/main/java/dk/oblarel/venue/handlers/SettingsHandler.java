package dk.oblarel.venue.handlers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Handles all the settings that have been made on the app, usually by the user. It saves values
 * into a SharePreferences configuration file.
 */

public abstract class SettingsHandler {
    /**
     * Every getter and setter shares this one preferences file, so keys are shared across types.
     * Reading a key with a different type than it was written with throws ClassCastException.
     */
    private static final String APP_CONFIG = "VenueConfig";

    /**
     * Saves a String configuration value.
     *
     * @param context       The application context.
     * @param configVariable The name of the config value to save.
     * @param configValue The string value.
     */
    public static void setStringConfig(Context context, String configVariable, String configValue) {
        // MODE_PRIVATE limits the file to this app.
        SharedPreferences settings = context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // commit() writes synchronously, so the value is on disk when this method returns. Its
        // boolean result is ignored, so a failed write goes unnoticed.
        editor.putString(configVariable, configValue).commit();
    }

    /**
     * Saves a Set of String configuration value.
     *
     * @param context       The application context.
     * @param configVariable The name of the config value to save.
     * @param configValues The Set of string value.
     */
    public static void setStringSetConfig(Context context, String configVariable, Set<String> configValues) {
        SharedPreferences settings = context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Do not change the saved set afterwards, and do not modify the set returned by
        // getStringSetConfig; copy it before editing.
        editor.putStringSet(configVariable, configValues).commit();
    }

    /**
     * Gets a String configuration setting.
     *
     * @param context       The application context.
     * @param configVariable The name of the config value to get.
     * @param defaultValue The value returned when the setting is missing.
     * @return <b>String</b> The string value or the default value.
     */
    public static String getStringConfig(Context context, String configVariable, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
        return settings.getString(configVariable, defaultValue);
    }

    /**
     * Gets a Set of String configuration setting.
     *
     * @param context       The application context.
     * @param configVariable The name of the config value to get.
     * @return <b>Set</b> The Set of string values or null.
     */
    public static Set<String> getStringSetConfig(Context context, String configVariable, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
        return settings.getStringSet(configVariable, null);
    }

    /**
     * Saves a long configuration value.
     *
     * @param context       The application context.
     * @param configVariable The name of the config value to save.
     * @param configValue The long value.
     */
    public static void setLongConfig(Context context, String configVariable, long configValue) {
        SharedPreferences settings = context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(configVariable, configValue).commit();
    }

    /**
     * Gets a long configuration setting.
     *
     * @param context       The application context.
     * @param configVariable The name of the config value to get.
     * @return <b>long</b> The long value or 0.
     */
    public static long getLongConfig(Context context, String configVariable) {
        SharedPreferences settings = context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
        // A stored 0 and a missing key both return 0, so callers cannot tell them apart.
        return settings.getLong(configVariable, 0);
    }

    /**
     * Saves a int configuration value.
     *
     * @param context       The application context.
     * @param configVariable The name of the config value to save.
     * @param configValue The int value.
     */
    public static void setIntConfig(Context context, String configVariable, int configValue) {
        SharedPreferences settings = context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(configVariable, configValue).commit();
    }

    /**
     * Gets a int configuration setting.
     *
     * @param context       The application context.
     * @param configVariable The name of the config value to get.
     * @return <b>int</b> The int value or 0.
     */
    public static int getIntConfig(Context context, String configVariable) {
        SharedPreferences settings = context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
        // As with getLongConfig, a stored 0 looks the same as a missing key.
        return settings.getInt(configVariable, 0);
    }

    /**
     * Gets a boolean configuration setting.
     *
     * @param context       The application context.
     * @param configVariable The name of the config value to get.
     * @return <b>boolean</b> The boolean value or false.
     */
    public static boolean getBooleanConfig(Context context, String configVariable) {
        SharedPreferences settings = context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
        // A missing key and a stored false both return false.
        return settings.getBoolean(configVariable, false);
    }

    /**
     * Sets a boolean configuration setting.
     *
     * @param context       The application context.
     * @param configVariable The name of the config value to set.
     * @param value The boolean value.
     */
    public static void setBooleanConfig(Context context, String configVariable, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
        settings.edit().putBoolean(configVariable, value).commit();
    }

    /**
     * Clear settings from SharedPreferences
     *
     * @param context The application context.
     * @param keys The keys to clear
     */
    public static void clearValues(Context context, String... keys) {
        SharedPreferences settings = context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
        // All removals go through one editor and one commit, so they are applied together. Keys
        // that are not present are ignored, and an empty argument list commits no change.
        SharedPreferences.Editor editor = settings.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }
}

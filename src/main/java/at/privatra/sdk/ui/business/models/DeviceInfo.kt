/*
 * Builds a user-agent string from the host app's label, the caller's scheme, the app's package
 * version, a fixed SDK tag, the Android release and build ID, and a device name. getUserAgent
 * reads the label and version first, then appends the name from buildDeviceName, which calls
 * capitalize only when the model already starts with the manufacturer.
 */
package at.privatra.sdk.ui.business.models

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import timber.log.Timber

internal object DeviceInfo {
    private fun buildDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // This avoids repeating the manufacturer: manufacturer "Google" with model "Google Pixel"
        // gives "Google Pixel" rather than "Google Google Pixel".
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else {
            (manufacturer + " " + model).replace("\\|".toRegex(), " ")
        }
    }

    // Upper-cases the first character and replaces '|' in the rest with spaces.
    private fun capitalize(s: String): String {
        // Expects a non-empty string, because s[0] is read directly.
        return s[0].uppercaseChar().toString() + s.substring(1).replace("\\|".toRegex(), " ")
    }

    /**
     * Build the user agent from the application name, version and device information.
     *
     * @param context The context used for parsing version information
     * @param appScheme The caller's scheme.
     */
    fun getUserAgent(context: Context, appScheme: String): String {
        val sb = StringBuilder()
        val applicationInfo = context.applicationInfo
        // labelRes is 0 when the label is a plain string rather than a resource, so
        // nonLocalizedLabel is used in that case.
        val stringId = applicationInfo.labelRes
        val appName = (
            if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(
                stringId
            )
            ) +
            " (" + appScheme + ")"
        val packageManager = context.packageManager
        var versionName: String? = null
        var versionCode = 0
        // If the lookup fails, versionName stays null and versionCode stays 0, so this part of the
        // result reads as "null#0".
        try {
            versionName = packageManager.getPackageInfo(context.packageName, 0).versionName
            versionCode = packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e("Failed to get app version name and/or code.")
        }
        // The parts are joined by " | ", and the device name follows the Android part after ", ".
        return sb.append("$appName $versionName#$versionCode")
            .append(" | ")
            .append("BCSDK 6.4.6#60406")
            .append(" | ")
            .append("Android " + Build.VERSION.RELEASE + "#build" + Build.ID)
            .append(", ")
            .append(buildDeviceName()).toString()
    }
}

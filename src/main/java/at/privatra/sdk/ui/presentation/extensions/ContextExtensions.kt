/*
 * Context helpers cover screen metrics, the app label, customized strings, fragment-manager lookup
 * and a Google Play services check. dpToPx builds on density, and getDisplayHeight builds on
 * getStatusBarHeight.
 */
package at.privatra.sdk.ui.presentation.extensions

import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.FragmentManager

import at.privatra.sdk.ui.utils.strings.BCCustomStringUtil

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

internal fun Context.density(): Float {
    return resources.displayMetrics.density
}

internal fun Context.dpToPx(dp: Int): Int {
    // Adding 0.5 before truncating rounds to the nearest pixel; for example, 3 dp at density 1.5
    // gives 4.5 + 0.5 = 5 px.
    return (dp * density() + 0.5f).toInt()
}

internal fun Context.getApplicationName(): String {

    val applicationInfo = applicationInfo
    val stringLabel = applicationInfo.labelRes
    // A labelRes of 0 means the app label has no string resource, so the literal nonLocalizedLabel
    // is used.
    return if (stringLabel == 0) applicationInfo.nonLocalizedLabel.toString() else getString(
        stringLabel
    )
}

internal fun Context.getCustomString(resourceId: Int): String {
    return BCCustomStringUtil.getString(this, resourceId)
}

internal fun Context.getCustomString(resourceId: Int, vararg formatArgs: Any?): String {
    // String.format here uses the JVM default locale, not the context's configured locale.
    return String.format(BCCustomStringUtil.getString(this, resourceId), *formatArgs)
}

internal fun Context.getDisplayHeight(): Int {
    return resources.displayMetrics.heightPixels - getStatusBarHeight()
}

internal fun Context.getFragmentManager(): FragmentManager? {
    // Unwraps appcompat ContextThemeWrapper layers recursively until an AppCompatActivity is
    // reached; any other context yields null.
    return when (this) {
        is AppCompatActivity -> {
            supportFragmentManager
        }
        is ContextThemeWrapper -> {
            baseContext.getFragmentManager()
        }
        else -> {
            null
        }
    }
}

internal fun Context.getStatusBarHeight(): Int {
    // A result of 0 means the platform dimension was not found, so the height falls back to 0.
    val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (resourceId > 0) {
        resources.getDimensionPixelSize(resourceId)
    } else {
        0
    }
}

internal fun Context.isGooglePlayServicesAvailable(): Boolean {
    try {
        val status = GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(this)
        if (status == ConnectionResult.SUCCESS) {
            return true
        }
    } catch (e: Exception) {
        // Any exception from the availability check is reported as unavailable.
        return false
    }
    return false
}

/*
 * Raises a window's screen brightness override to a fixed 60% level and can later restore a level
 * computed from system settings read before that. The two file-level values hold those settings
 * for the whole process and are shared by every window, so setBrightnessToMax has to run before
 * resetBrightness.
 */
package at.privatra.sdk.ui.presentation.extensions

import android.content.Context
import android.provider.Settings
import android.view.Window
import android.view.WindowManager

//
// Note: currently only the *screen* brightness of the window is modified, NOT the actual (backlight) brightness.
//

private var originalBrightness = -1

private var originalBrightnessMode = -1

private fun applyBrightness(window: Window, brightness: Int, brightnessMode: Int) {
    window.attributes = window.attributes.apply {
        // In automatic mode the override is cleared so the system picks the level; otherwise the
        // 0–255 setting becomes a fraction, e.g. 153 / 255 = 0.6.
        screenBrightness = if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        } else {
            brightness / 255f
        }
    }
}

fun Window.resetBrightness() {
    applyBrightness(this, originalBrightness, originalBrightnessMode)
}

fun Window.setBrightnessToMax() {
    // Settings are read only while a stored value is still negative, so later calls keep the
    // values read the first time.
    if (originalBrightness < 0 || originalBrightnessMode < 0) {
        try {
            @Suppress("DEPRECATION")
            originalBrightness = Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
            @Suppress("DEPRECATION")
            originalBrightnessMode = Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE)
        } catch (_: Settings.SettingNotFoundException) {
        }
    }

    val maxBrightness = 153 // screen_brightness/255 => 60%
    val brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL

    // If the settings could not be read, the stored -1 is below 153 and the override is still
    // applied.
    if (originalBrightness < maxBrightness) {
        applyBrightness(this, maxBrightness, brightnessMode)
    }
}

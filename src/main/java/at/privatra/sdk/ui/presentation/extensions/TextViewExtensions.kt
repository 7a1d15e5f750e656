/*
 * Helpers for TextView sizing: giving two auto-sized views one shared size, pinning a fixed pixel
 * size, and limiting lines to the height available.
 */
package at.privatra.sdk.ui.presentation.extensions

import android.util.TypedValue
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.core.view.OneShotPreDrawListener
import androidx.core.widget.TextViewCompat

import kotlin.math.min

fun TextView.setEqualTextSize(other: TextView) {
    // Both callbacks share this counter, so nothing changes until the second callback runs. From
    // then on, each callback sets both views to the smaller of their current sizes.
    var invocationCount = 0
    width {
        invocationCount++
        if (invocationCount > 1) {
            val equalTextSize = min(textSize, other.textSize)
            setFixedTextSize(equalTextSize)
            other.setFixedTextSize(equalTextSize)
        }
    }

    other.width {
        invocationCount++
        if (invocationCount > 1) {
            val equalTextSize = min(textSize, other.textSize)
            setFixedTextSize(equalTextSize)
            other.setFixedTextSize(equalTextSize)
        }
    }
}

fun TextView.setFixedTextSize(textSize: Float) {
    // Auto-sizing is switched off first so that it does not replace the fixed size set next. The
    // size is in pixels because textSize reports pixels.
    TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
}

fun TextView.setMaxLinesToEllipsize(): OneShotPreDrawListener {
    return OneShotPreDrawListener.add(this) {
        // Runs once before the next draw. For example, height 200, padding 10 and 10 and
        // lineHeight 45 give 180 / 45 = 4 lines. The returned listener lets the caller remove it
        // before it fires.
        maxLines = (measuredHeight - paddingTop - paddingBottom) / lineHeight
    }
}

internal fun TextView.setTextAppearanceCompat(@StyleRes resId: Int) {
    TextViewCompat.setTextAppearance(this, resId)
}

internal fun TextView.setTextColorRes(@ColorRes colorResId: Int) {
    setTextColor(ContextCompat.getColor(context, colorResId))
}

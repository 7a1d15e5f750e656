/*
 * Extensions on Android views that defer work until a view has a measured size, set background
 * colors and tints, map booleans to visibility, throttle clicks, adjust vertical margins and fade
 * views in or out. Each function acts only on its receiver; the click throttle is the only one
 * that keeps state, inside the listener it installs.
 */
package at.privatra.sdk.ui.presentation.extensions

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

@JvmSynthetic
internal inline fun <T : View> T.height(crossinline function: (height: Int) -> Unit) {
    // A height of 0 is taken to mean not yet laid out, so the callback waits for the next global
    // layout pass and gets whatever height that pass gives, which may still be 0.
    if (height == 0) {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first makes the callback run once, not on every later
                // layout pass.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                function(height)
            }
        })
    } else {
        function(height)
    }
}

@JvmSynthetic
internal fun View.setBackgroundColorRes(@ColorRes colorResId: Int) {
    setBackgroundColor(ContextCompat.getColor(context, colorResId))
}

@JvmSynthetic
internal fun View.setBackgroundTint(@ColorInt color: Int) {
    ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color))
}

@JvmSynthetic
internal fun View.setBackgroundTintRes(@ColorRes colorResId: Int) {
    ViewCompat.setBackgroundTintList(this, ContextCompat.getColorStateList(context, colorResId))
}

@JvmSynthetic
internal fun View.setBooleanVisibility(visible: Boolean) {
    this.visibility = if (visible) View.VISIBLE else View.GONE
}

@JvmSynthetic
internal fun View.setBooleanVisibilityInvisible(visible: Boolean) {
    this.visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

@JvmSynthetic
internal fun View.setDebouncedClickListener(intervalMilliseconds: Int = 1000, listener: (view: View) -> Unit) {
    // Each installed listener keeps its own value, and starting at 0 lets the first click always
    // pass.
    var lastClickTime = 0L
    setOnClickListener { view ->
        val time = System.currentTimeMillis()
        // Only accepted clicks move the timer, and the comparison is strict: with 1000 ms, clicks
        // at 0, 400, 1000 and 1200 ms after the first fire only at 0 and 1200.
        if (time - lastClickTime > intervalMilliseconds) {
            lastClickTime = time
            listener(view)
        }
    }
}

@JvmSynthetic
internal fun View.setInvertedBooleanVisibility(hidden: Boolean) {
    this.visibility = if (hidden) View.GONE else View.VISIBLE
}

@JvmSynthetic
internal fun View.setVerticalMargins(@DimenRes topMargin: Int? = null, @DimenRes bottomMargin: Int? = null) {
    // getDimension returns pixels as a float, and toInt truncates it, so 12.7 px becomes 12.
    setVerticalMarginsPx(topMargin?.let { resources.getDimension(topMargin).toInt() }, bottomMargin?.let { resources.getDimension(bottomMargin).toInt() })
}

@JvmSynthetic
internal fun View.setVerticalMarginsPx(topMargin: Int? = null, bottomMargin: Int? = null) {
    // Don't clear existing values if null is passed
    (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
        // If the view's layout params are not MarginLayoutParams, neither margin changes.
        topMargin?.let {
            this.topMargin = it
        }
        bottomMargin?.let {
            this.bottomMargin = it
        }
    }
}

@JvmSynthetic
internal fun View.setVisibleAnimated(isVisible: Boolean) {
    if (isVisible) {
        // Starting from alpha 0 makes the fade-in begin transparent even if the view was already
        // visible.
        alpha = 0f
        visibility = View.VISIBLE
    }
    animate().alpha(if (isVisible) 1f else 0f).setDuration(250).withEndAction {
        // The view becomes GONE only after the 250 ms fade ends, so it keeps its space while
        // fading out.
        if (!isVisible) {
            visibility = View.GONE
        }
    }
}

@JvmSynthetic
internal inline fun <T : View> T.width(crossinline function: (width: Int) -> Unit) {
    // This uses the same deferral as height above, applied to width.
    if (width == 0) {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                function(width)
            }
        })
    } else {
        function(width)
    }
}

/*
 * The view is built in code: a full-size centred label lies under a 48 dp thumb whose horizontal
 * translation follows the finger. The touch handler moves the thumb and decides the state on
 * release or cancel, and setActive tells the listener only when the state really flips.
 */
package at.privatra.sdk.ui.libraries.com.ebanx

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import at.privatra.sdk.ui.R

/**
 * A button that is pressed by swiping its thumb from the left to the right end: released past
 * [ACTIVE_FRACTION] of the width it turns active and tells its listener, released earlier the
 * thumb goes back to the start.
 */
class Lib__SwipeButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val label = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
    }
    private val thumb = View(context).apply {
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
    }
    private var listener: Lib__OnStateChangeListener? = null
    private var active = false
    private var touchStartX = 0f

    init {
        setBackgroundColor(ContextCompat.getColor(context, R.color.blue_code_blue))
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // This converts 48 dp to pixels, so at density 2.0 it is 96 px. The value is both the
        // thumb's width and the view's minimum height.
        val thumbSize = (48 * resources.displayMetrics.density).toInt()
        addView(thumb, LayoutParams(thumbSize, LayoutParams.MATCH_PARENT))
        minimumHeight = thumbSize
    }

    fun setText(text: CharSequence?) {
        label.text = text
    }

    fun setOnStateChangeListener(listener: Lib__OnStateChangeListener?) {
        this.listener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // This is how far the thumb can travel. For a width of 600 and a thumb of 96 it is 504,
        // and it is kept at least 1 so a view no wider than its thumb still has a positive range.
        val track = (width - thumb.width).coerceAtLeast(1)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> touchStartX = event.x
            // The thumb follows the drag distance from the down point, clamped to 0..track.
            MotionEvent.ACTION_MOVE -> thumb.translationX = (event.x - touchStartX).coerceIn(0f, track.toFloat())
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A cancel never activates. With a track of 504, an up event at least 428.4 px
                // right of the down point activates, and anything shorter snaps the thumb back to
                // 0 and deactivates.
                val swiped = event.actionMasked == MotionEvent.ACTION_UP &&
                    (event.x - touchStartX) >= track * ACTIVE_FRACTION
                thumb.translationX = if (swiped) track.toFloat() else 0f
                setActive(swiped)
            }
        }
        // Every event is consumed, so the view keeps getting the rest of the gesture after
        // ACTION_DOWN.
        return true
    }

    private fun setActive(active: Boolean) {
        if (this.active != active) {
            this.active = active
            listener?.onStateChange(active)
        }
    }

    companion object {
        private const val ACTIVE_FRACTION = 0.85f
    }
}

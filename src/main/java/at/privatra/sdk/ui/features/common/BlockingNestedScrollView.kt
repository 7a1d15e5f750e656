/*
 * Nested-scrolling-child calls go to a helper of its own, and onTouchEvent runs its own pre-scroll
 * and scroll dispatch on each move, tracking the last touch y, before always passing the event on
 * to NestedScrollView.
 */
package at.privatra.sdk.ui.features.common

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView

import kotlin.math.max

/**
 * A [androidx.core.widget.NestedScrollView] which blocks nested scrolling for its parent as well as
 * pre-scroll events
 */
class BlockingNestedScrollView : NestedScrollView {
    /**
     * Touch y of the previous event, shifted by what the parent consumed, so each move's delta is
     * measured from it.
     */
    private var lastMotionY = 0
    /**
     * Reset on each down and increased by every offset the parent reports during the gesture.
     */
    private var nestedScrollOffset = 0
    /**
     * Reused arrays for the dispatch calls, so a move allocates no new arrays; index 1 holds the
     * vertical value.
     */
    private val consumedBuffer = IntArray(2)
    private val offsetBuffer = IntArray(2)
    private val nestedScrollingHelper = NestedScrollingChildHelper(this)

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        isNestedScrollingEnabled = true
    }

    // NestedScrollingChild calls go to a separate helper instead of the one of NestedScrollView

    override fun startNestedScroll(axes: Int, type: Int): Boolean =
        nestedScrollingHelper.startNestedScroll(axes, type)

    override fun stopNestedScroll(type: Int) =
        nestedScrollingHelper.stopNestedScroll(type)

    override fun dispatchNestedPreScroll(
        dx: Int,
        dy: Int,
        consumed: IntArray?,
        offsetInWindow: IntArray?,
        type: Int
    ) =
        nestedScrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type)

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?,
        type: Int
    ) =
        nestedScrollingHelper.dispatchNestedScroll(
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            offsetInWindow,
            type
        )

    override fun hasNestedScrollingParent(type: Int) =
        nestedScrollingHelper.hasNestedScrollingParent(type)

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return false
        val vtev = MotionEvent.obtain(event)
        val actionMasked = event.action
        val y = event.y.toInt()

        when (actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                nestedScrollOffset = 0
                lastMotionY = y
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL)
            }
            MotionEvent.ACTION_MOVE -> {
                // Positive when the finger moves up: a last y of 300 and a current y of 280 give a
                // deltaY of 20, a scroll toward the end of the content.
                var deltaY = lastMotionY - y

                if (dispatchNestedPreScroll(0, deltaY, offsetBuffer, consumedBuffer)) {
                    deltaY -= offsetBuffer[1]
                    vtev.offsetLocation(0f, consumedBuffer[1].toFloat())
                    nestedScrollOffset += consumedBuffer[1]
                }

                // The reference y is shifted by the parent's share so that the next delta does not
                // count it again.
                lastMotionY = y - consumedBuffer[1]

                val oldY = scrollY
                // The position is clamped only at the top: with scrollY 5 and deltaY -20 it
                // becomes 0, giving dyConsumed -5 and dyUnconsumed -15, which is offered to the
                // parent.
                val newScrollY = max(0, oldY + deltaY)
                val dyConsumed = newScrollY - oldY
                val dyUnconsumed = deltaY - dyConsumed

                // The parent gets both parts; if it handles the scroll, the shift it reports moves
                // the reference y again.
                if (dispatchNestedScroll(
                        0,
                        dyConsumed,
                        0,
                        dyUnconsumed,
                        consumedBuffer
                    )
                ) {
                    lastMotionY -= consumedBuffer[1]
                    vtev.offsetLocation(0f, consumedBuffer[1].toFloat())
                    nestedScrollOffset += consumedBuffer[1]
                }

                vtev.recycle()
            }
            // Up, cancel and a second pointer all end the nested scroll with the parent.
            MotionEvent.ACTION_UP -> stopNestedScroll()
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_POINTER_DOWN -> stopNestedScroll()
        }

        // Super always runs, so the view still scrolls itself whatever the parent did.
        return super.onTouchEvent(event)
    }
}

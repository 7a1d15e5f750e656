/*
 * A TabLayout whose own touch handling is switched off, so the tab strip cannot be scrolled by
 * dragging.
 */
package at.privatra.sdk.ui.presentation.views.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import com.google.android.material.tabs.TabLayout

class NonScrollableTabLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int =0) : TabLayout(context, attributeSet, defStyleAttr) {
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    /**
     * Skips the superclass handler entirely; unconsumed events fall back to parent views.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }
}

package at.privatra.sdk.ui.features.common.webview

import android.view.MotionEvent
import android.view.View

/**
 * Stateless, so a single instance serves every web view.
 */
internal object ParentTouchListener : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Stops a scrolling parent from taking over the gesture until the finger lifts.
                v.parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_UP -> {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
        }

        // the listener consumes the event, so it is passed to the view itself manually
        v.onTouchEvent(event)
        return true
    }
}

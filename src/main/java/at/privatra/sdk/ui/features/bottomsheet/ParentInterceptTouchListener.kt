/*
 * Touch listener that stops the parent from intercepting touches from ACTION_DOWN until ACTION_UP,
 * passes each event to the view's own onTouchEvent and always reports it as consumed.
 */
package at.privatra.sdk.ui.features.bottomsheet

import android.view.MotionEvent
import android.view.View

internal object ParentInterceptTouchListener : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Prevent parent from intercepting touch event
                view.parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_UP -> {
                view.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        view.onTouchEvent(event)
        return true
    }
}

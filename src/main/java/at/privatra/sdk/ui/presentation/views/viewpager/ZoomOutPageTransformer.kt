package at.privatra.sdk.ui.presentation.views.viewpager

import android.view.View

import androidx.viewpager2.widget.ViewPager2

import kotlin.math.abs

private const val MIN_SCALE: Float = 0.85f

class ZoomOutPageTransformer : ViewPager2.PageTransformer {

    override fun transformPage(view: View, position: Float) {
        view.apply {
            val pageWidth: Int = width
            val pageHeight: Int = height
            when {
                // Pages more than a full width away are hidden entirely.
                position < -1 -> { // [-Infinity,-1)
                    alpha = 0f
                }
                position <= 1 -> { // [-1,1]
                    // Modify the default slide transition to shrink the page as well
                    val scaleFactor = maxOf(MIN_SCALE, 1 - abs(position))
                    // Example: a 1000x2000 page at position 0.1 scales to 0.9, so vertMargin is
                    // 100 and horzMargin is 50. translationX is then 100 to the right, or 0 at
                    // -0.1.
                    val vertMargin = pageHeight * (1 - scaleFactor) / 2
                    val horzMargin = pageWidth * (1 - scaleFactor) / 2
                    translationX =
                        if (position < 0) {
                            horzMargin - vertMargin / 2
                        } else {
                            horzMargin + vertMargin / 2
                        }

                    // Scale the page down (between MIN_SCALE and 1)
                    scaleX = scaleFactor
                    scaleY = scaleFactor

                    alpha = 1f
                }
                else -> { // (1,+Infinity]
                    // This page is way off-screen to the right.
                    alpha = 0f
                }
            }
        }
    }
}

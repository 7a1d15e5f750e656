/*
 * Draws a loading animation from two copies of one drawable. Each image is sized to half the
 * view's height, and both scale up from nothing; then one moves up and the other down and back,
 * forever. The animations are built once, in a block posted from the constructor, because the size
 * is only known later. They are kept in one AnimatorSet that is cancelled on detach and started
 * again on attach.
 */
package at.privatra.sdk.ui.presentation.views.progress

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.getDrawableOrThrow
import at.privatra.sdk.ui.R

/**
 * A loading indicator showing two copies of a drawable that scale in and then
 * repeatedly move apart and back together.
 */
public class LoadingView : ConstraintLayout {

    /**
     * Must be set before the posted block in initAnimations runs; the one-argument constructor
     * does not set it.
     */
    public lateinit var drawable: Drawable

    private var animationSet: AnimatorSet = AnimatorSet()

    public constructor(context: Context?) : super(context!!) {
        initAnimations()
    }

    private fun initAnimations() {
        inflate(context, R.layout.bcui_loading_view, this)

        post {
            val top = findViewById<ImageView>(R.id.top)
            top.setImageDrawable(drawable)
            // Read inside post rather than in the constructor, where height is still 0. For
            // example, a view 200 px tall gives images of 100 × 100 px.
            val half = this.height / 2
            top.layoutParams = top.layoutParams.apply {
                height = half
                width = half
            }

            val bottom = findViewById<ImageView>(R.id.bottom)
            bottom.setImageDrawable(drawable)
            bottom.layoutParams = bottom.layoutParams.apply {
                height = half
                width = half
            }

            val topScaleXAnimation = ObjectAnimator.ofFloat(top, "scaleX", 0f, 1f).apply {
                duration = 300
                repeatCount = 0
            }

            val topScaleYAnimation = ObjectAnimator.ofFloat(top, "scaleY", 0f, 1f).apply {
                duration = 300
                repeatCount = 0
            }

            val bottomScaleXAnimation = ObjectAnimator.ofFloat(bottom, "scaleX", 0f, 1f).apply {
                duration = 300
                repeatCount = 0
            }

            val bottomScaleYAnimation = ObjectAnimator.ofFloat(bottom, "scaleY", 0f, 1f).apply {
                duration = 300
                repeatCount = 0
            }

            // With a height of 200 px the shift is 25 px, so at the widest point the images are 50
            // px further apart than at rest.
            val shift = this.height / 8f

            val topTransX = ObjectAnimator.ofFloat(top, "translationY", -shift).apply {
                duration = 500
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.REVERSE
            }

            val bottomTransX = ObjectAnimator.ofFloat(bottom, "translationY", shift).apply {
                duration = 500
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.REVERSE
            }

            // Each after applies to the played translation. Both vertical moves therefore start
            // together, only once all four scale animations, which run side by side for 300 ms,
            // have ended.
            animationSet.play(topTransX).with(bottomTransX)
                .after(topScaleXAnimation).after(topScaleYAnimation)
                .after(bottomScaleXAnimation).after(bottomScaleYAnimation)
            animationSet.start()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The set stays empty until the posted block has built it. After the cancel on detach, it
        // is started again here.
        if (animationSet.childAnimations.isNotEmpty() && !animationSet.isStarted) {
            animationSet.start()
        }
    }

    override fun onDetachedFromWindow() {
        animationSet.cancel()
        super.onDetachedFromWindow()
    }

    public constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.LoadingView, 0, 0
        )
        drawable = try {
            // Throws when the attribute is not given, so the default loading drawable is used
            // instead; the typed array is recycled either way.
            typedArray.getDrawableOrThrow(R.styleable.LoadingView_drawable)
        } catch (e: Exception) {
            ContextCompat.getDrawable(context, R.drawable.bcui_ic_loading_blue)!!
        } finally {
            typedArray.recycle()
        }
        initAnimations()
    }
}

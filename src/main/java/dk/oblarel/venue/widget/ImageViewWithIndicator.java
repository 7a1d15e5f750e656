/*
 * A compound view that inflates a layout holding an image and a separate indicator into itself. It
 * exposes the image to callers and switches the indicator between visible and invisible. XML
 * attributes can set the image drawable and the indicator's starting visibility, and showIndicator
 * applies the same visibility rule at runtime. Subclasses such as BottomBarButton rely on init
 * running in the constructor, so getImageView is non-null from then on.
 */
package dk.oblarel.venue.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import dk.oblarel.venue.R;

public class ImageViewWithIndicator extends ConstraintLayout {

    private ImageView mImage;
    private View mIndicator;

    public ImageViewWithIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public ImageViewWithIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ImageViewWithIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated views to this layout, which is why findViewById on
        // this finds them right afterwards.
        inflater.inflate(R.layout.control_imageview_indicator, this, true);

        mImage = findViewById(R.id.control_imageview_indicator_image);
        mIndicator = findViewById(R.id.control_imageview_indicator_indicator);

        if (attrs != null) {
            prepareAttributes(context, attrs);
        }
    }

    private void prepareAttributes(Context context, AttributeSet attrs) {

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.ImageViewWithIndicator, 0, 0);

        // Recycling in finally returns the TypedArray to the pool even if a lookup throws.
        try {
            // Index 1: image source
            int src = a.getResourceId(1, 0);
            if (src != 0) {
                mImage.setImageDrawable(context.getResources().getDrawable(src));
            }

            // Index 0: whether the indicator is shown
            Boolean showIndicator = a.getBoolean(0, false);
            if (showIndicator) {
                mIndicator.setVisibility(VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the indicator's space reserved, so hiding it
                // does not change the layout.
                mIndicator.setVisibility(INVISIBLE);
            }

        } finally {
            a.recycle();
        }
    }

    public void showIndicator(Boolean show) {
        if (show) {
            mIndicator.setVisibility(VISIBLE);
        } else {
            mIndicator.setVisibility(INVISIBLE);
        }
    }

    /**
     * Returns the inner image child, not this container; icons and tints are set through it.
     */
    public ImageView getImageView() {
        return mImage;
    }
}

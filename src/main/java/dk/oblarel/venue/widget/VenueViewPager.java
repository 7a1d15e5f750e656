/*
 * A ViewPager whose swiping is gated by mIsPagingEnabled, which is set from styleable index 0 or
 * through setPagingEnabled. Both touch methods check the flag before reaching the parent, and
 * setCurrentItem reuses the listener captured in addOnPageChangeListener.
 */
package dk.oblarel.venue.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import dk.oblarel.venue.R;

/**
 * This class extends the Android ViewPager component.
 * It adds functionality for disabling paging/swipe, and notifies the page change listener
 * with onPageSelected(0) when the first page is selected again while already on it.
 */
public class VenueViewPager extends ViewPager {

    private boolean mIsPagingEnabled = true;
    private boolean mWrapToChild = false;
    protected OnPageChangeListener listener;

    public VenueViewPager(Context context) {

        super(context);
        init(context, null);
    }

    public VenueViewPager(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // When paging is off, the parent never sees the event and false is returned, so no drag is
        // tracked; setCurrentItem still changes pages.
        return this.mIsPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Returning false while disabled lets child views keep their touches instead of the pager
        // taking them for a swipe.
        return this.mIsPagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {

        this.mIsPagingEnabled = enabled;
    }

    protected void init(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VenueViewPager);
            mIsPagingEnabled = a.getBoolean(0, true);
            mWrapToChild = a.getBoolean(1, false);
        }
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {

        super.addOnPageChangeListener(listener);
        // Only the most recently added listener is kept, so only it receives the extra page-0
        // callback.
        this.listener = listener;
    }

    @Override
    public void setCurrentItem(int item) {

        // Must be computed before the parent call changes the current item: on page 0,
        // setCurrentItem(0) gives true, while on page 2 it gives false.
        boolean reselected = super.getCurrentItem() == 0 && item == 0;
        super.setCurrentItem(item);

        if (reselected && listener != null) {
            // Only this one-argument overload adds the call; setCurrentItem(int, boolean) is
            // inherited unchanged.
            listener.onPageSelected(0);
        }
    }
}

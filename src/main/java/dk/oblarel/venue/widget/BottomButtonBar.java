/*
 * A LinearLayout that holds bottom-bar buttons, tints the active one with one colour and tints all
 * the others with a second colour. Buttons are kept in a list in the order they are added, and
 * that order defines the index used by setCurrentlyActiveButton. Tinting reads the colours only
 * when a button is selected, so set them first. Both colours default to 0, which is fully
 * transparent. An XML attribute may name a layout that is inflated into the bar when it is
 * created.
 */
package dk.oblarel.venue.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.widget.ImageViewCompat;

import dk.oblarel.venue.R;

import java.util.ArrayList;
import java.util.List;

public class BottomButtonBar extends LinearLayout {

    private List<BottomBarButton> mButtons;
    private int mResourceLayout;

    private int mSelectedColor = 0;
    private int mUnselectedColor = 0;

    public BottomButtonBar(Context context) {
        super(context);
        mButtons = new ArrayList<BottomBarButton>();
        init(context, null);
    }

    public BottomButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mButtons = new ArrayList<BottomBarButton>();
        init(context, attrs);
    }

    public BottomButtonBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mButtons = new ArrayList<BottomBarButton>();
        init(context, attrs);
    }

    public void addButton(BottomBarButton buttonImageView) {
        mButtons.add(buttonImageView);
        addView(buttonImageView);
    }

    /**
     * An index outside 0..size-1 leaves every button unselected. With 4 buttons and index 2,
     * buttons 0, 1 and 3 get mUnselectedColor and button 2 gets mSelectedColor.
     */
    public void setCurrentlyActiveButton(int index) {
        for (int i = 0; i < mButtons.size(); i++) {
            BottomBarButton buttonImageView = mButtons.get(i);
            if (i == index) {
                setIsCurrentlySelected(true, buttonImageView);
            } else {
                setIsCurrentlySelected(false, buttonImageView);
            }
        }
    }

    private void setIsCurrentlySelected(boolean isSelected, BottomBarButton ivwi) {
        ColorStateList csl;
        if (isSelected) {
            csl = ColorStateList.valueOf(mSelectedColor);
        } else {
            csl = ColorStateList.valueOf(mUnselectedColor);
        }

        // The tint goes on the inner ImageView, so the indicator view keeps its own colour.
        ImageViewCompat.setImageTintList(ivwi.getImageView(), csl);
    }

    /**
     * Takes an ARGB colour int, not a resource id, and it shows only at the next
     * setCurrentlyActiveButton call.
     */
    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    public void setUnselectedColor(int unselectedColor) {
        mUnselectedColor = unselectedColor;
    }

    private void init(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VenueButtonBar);
            // Index 0 of VenueButtonBar is read as a layout resource, and 0 means none. Views
            // inflated from it become children but are not added to mButtons, so selection never
            // tints them.
            mResourceLayout = a.getResourceId(0, 0);
            if (mResourceLayout > 0) {
                inflate(context, mResourceLayout, this);
            }
            a.recycle();
        }
    }

}

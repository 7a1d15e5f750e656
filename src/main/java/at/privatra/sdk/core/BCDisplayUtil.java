/*
 * Static helpers that read display metrics, theme attributes and window rotation from a Context
 * and convert between pixels and density-independent units. None of them keep state; each call
 * reads the current resources again.
 */
package at.privatra.sdk.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class BCDisplayUtil {

    public enum BCScreenOrientation {
        PORTRAIT,
        LANDSCAPE,
        INVERSE_PORTRAIT,
        INVERSE_LANDSCAPE
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int PX2DPI(Context context, int px) {
        float value = px / getDensity(context);
        // Adding 0.5 before truncating rounds a positive value to the nearest integer: 75 px at
        // density 2.0 gives 37.5 + 0.5 = 38.
        return (int) (value + 0.5f); // 0.5f to round;
    }

    public static int DPI2PX(Context context, int dpi) {
        float value = dpi * getDensity(context);
        return (int) (value + 0.5f); // 0.5f to round;
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        // The height excludes the status bar, using getStatusBarHeight, which returns 0 when the
        // platform has no such dimension.
        return context.getResources().getDisplayMetrics().heightPixels - getStatusBarHeight(context);
    }

    public static int getFraction(Context context,int fractionID) {

        // With base 100, a "50%" fraction resource comes back as 50; on a 1080-pixel-wide display
        // the method then returns round(1080 * 0.5) = 540.
        float f = context.getResources().getFraction(fractionID, 100, 1);
        int maxWidth = getDisplayWidth(context);
        int autoWidth = Math.round(maxWidth * (f / 100f));

        return autoWidth;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's own dimension by name; an id of 0 means it is absent, and the
        // height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getToolBarHeight(Context context) {
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        int toolBarHeight = (int) styledAttributes.getDimension(0, 0);
        // The TypedArray is recycled only after the dimension has been read, because it cannot be
        // used after recycling.
        styledAttributes.recycle();

        return toolBarHeight;
    }

    public static BCScreenOrientation getDisplayOrientation(Context context) {
        WindowManager wm_m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (wm_m.getDefaultDisplay().getRotation()) {
            case android.view.Surface.ROTATION_0:
                return BCScreenOrientation.PORTRAIT;
            case android.view.Surface.ROTATION_90:
                return BCScreenOrientation.LANDSCAPE;
            case android.view.Surface.ROTATION_180:
                return BCScreenOrientation.INVERSE_PORTRAIT;
            // The default covers ROTATION_270 and any other value, so the method always returns an
            // orientation.
            default:
                return BCScreenOrientation.INVERSE_LANDSCAPE;
        }
    }

    public static int[] getLocationInViewGroup(View child, ViewGroup parent) {
        Rect rect = new Rect();
        child.getDrawingRect(rect);
        // Moves the child's drawing rectangle into the parent's coordinates; the child must be a
        // descendant of the parent, or the framework throws IllegalArgumentException.
        parent.offsetDescendantRectToMyCoords(child, rect);
        return new int[] {rect.left, rect.top};
    }
}

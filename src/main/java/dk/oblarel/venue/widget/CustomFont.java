/*
 * Static helpers that apply a Font to any TextView subclass in one of three ways: directly, by an
 * integer code, or by reading that code from the view's XML attributes. The attribute path reads
 * the first entry of the VenueTextView styleable and hands the number to the code path. The code
 * path maps it onto a Font constant, which then applies itself to the view.
 */
package dk.oblarel.venue.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import dk.oblarel.venue.R;
import dk.oblarel.venue.utils.Font;

// Class is abstract as it is only intended for static functions
public abstract class CustomFont {

    /**
     * Passes the Font straight through to its apply method. The code-based overload below also
     * ends in an apply call.
     */
    public static <T extends TextView> void setFont(Context context, T tv, Font font) {
        font.apply(context, tv);
    }

    /**
     * Codes 1–10 select Lato faces, 11–13 Oswald and 14–23 Proxima, in the order listed. Any other
     * code, including 0 or a negative value, falls to the default branch and leaves the view's
     * typeface unchanged.
     */
    public static <T extends TextView> void setFont(Context context, int fontAttribute, T tv) {
        switch (fontAttribute) {
            case (1):
                Font.LATO_BLACK.apply(context, tv);
                break;
            case (2):
                Font.LATO_BLACKITALIC.apply(context, tv);
                break;
            case (3):
                Font.LATO_BOLD.apply(context, tv);
                break;
            case (4):
                Font.LATO_BOLDITALIC.apply(context, tv);
                break;
            case (5):
                Font.LATO_HAIRLINE.apply(context, tv);
                break;
            case (6):
                Font.LATO_HAIRLINEITALIC.apply(context, tv);
                break;
            case (7):
                Font.LATO_ITALIC.apply(context, tv);
                break;
            case (8):
                Font.LATO_LIGHT.apply(context, tv);
                break;
            case (9):
                Font.LATO_LIGHTITALIC.apply(context, tv);
                break;
            case (10):
                Font.LATO_REGULAR.apply(context, tv);
                break;
            case (11):
                Font.OSWALD_BOLD.apply(context, tv);
                break;
            case (12):
                Font.OSWALD_LIGHT.apply(context, tv);
                break;
            case (13):
                Font.OSWALD_REGULAR.apply(context, tv);
                break;
            case (14):
                Font.PROXIMA_BLACK.apply(context, tv);
                break;
            case (15):
                Font.PROXIMA_BOLD.apply(context, tv);
                break;
            case (16):
                Font.PROXIMA_BOLDITALIC.apply(context, tv);
                break;
            case (17):
                Font.PROXIMA_EXTRABOLD.apply(context, tv);
                break;
            case (18):
                Font.PROXIMA_LIGHT.apply(context, tv);
                break;
            case (19):
                Font.PROXIMA_LIGHTITALIC.apply(context, tv);
                break;
            case (20):
                Font.PROXIMA_REGULAR.apply(context, tv);
                break;
            case (21):
                Font.PROXIMA_REGULARITALIC.apply(context, tv);
                break;
            case (22):
                Font.PROXIMA_SEMIBOLD.apply(context, tv);
                break;
            case (23):
                Font.PROXIMA_SEMIBOLDITALIC.apply(context, tv);
                break;
            default:
                break;
        }
    }

    public static <T extends TextView> void setFont(Context c, AttributeSet a, T tv) {
        // Views built in code without attributes get no font applied at all.
        if (a != null) {
            TypedArray ar = c.obtainStyledAttributes(a, R.styleable.VenueTextView);
            // When the attribute is absent the fallback 9 is used. In the switch above that
            // selects LATO_LIGHTITALIC, so any view inflated with attributes but no font code gets
            // that face.
            setFont(c, ar.getInt(0, 9), tv);
            ar.recycle();
        }
    }
}

/*
 * A text view that applies a custom font at construction and when text is set with a Font, and
 * that can show HTML with tappable links. Each constructor stores the context and runs init, which
 * reads two boolean styleable flags: index 1 turns the XML text into HTML and index 2 sets
 * mUpperCase. setHtmlText parses the markup and installs a touch listener that maps a touch to a
 * character offset and opens the URL found there with a view intent.
 */
package dk.oblarel.venue.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import dk.oblarel.venue.R;
import dk.oblarel.venue.utils.Font;

public class VenueTextView extends AppCompatTextView {

    Context mContext;
    boolean mUpperCase;

    public VenueTextView(Context context) {
        super(context);
        mContext = context;
        init(context, null);
    }

    public VenueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context, attrs);
    }

    public VenueTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context, attrs);
    }

    /**
     * Only this overload consults mUpperCase; the inherited setText and setHtmlText pass text
     * through unchanged.
     */
    public void setText(String text, Font font) {
        // Force upper case if attribute is set.
        super.setText(mUpperCase && text != null ? text.toUpperCase() : text);

        // Apply custom font.
        CustomFont.setFont(mContext, this, font);
    }

    public void setHtmlText(String text) {
        this.setText(Html.fromHtml(text));
        // This replaces any touch listener set earlier on the view.
        this.setOnTouchListener((v, event) -> {
            TextView widget = (TextView) v;
            CharSequence text2 = widget.getText();
            // Wrapping the displayed text in a Spannable lets getSpans be queried whatever
            // CharSequence type getText returns.
            Spannable buffer2 = Spannable.Factory.getInstance().newSpannable(text2);

            boolean ret = false;

            int action = event.getAction();

            // Both DOWN and UP are consumed over a link so that the gesture's UP still reaches
            // this listener; only UP opens the link.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates to layout coordinates, e.g. a touch at x=50 with 16 of
                // left padding and scrollX 0 becomes x=34.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Using off as both start and end returns the spans that cover the touched
                // character.
                ClickableSpan[] link = buffer2.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    ret = true;

                    if (action == MotionEvent.ACTION_UP) {
                        // The first span at that offset supplies the URL; a null or empty URL
                        // opens nothing but the touch is still consumed.
                        URLSpan span = (URLSpan) link[0];

                        if (span != null && span.getURL() != null && span.getURL().length() > 0) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(span.getURL()));
                            mContext.startActivity(i);
                        }
                    }
                }
            }

            return ret;
        });
    }

    void init(Context context, AttributeSet attrs) {
        // Font.
        CustomFont.setFont(context, attrs, this);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VenueTextView);
            // Html.
            boolean isHtml = a.getBoolean(1, false);
            // Upper.
            mUpperCase = a.getBoolean(2, false);
            // Html.
            if (isHtml && getText() != null && getText().length() > 0) {
                // Only text supplied at inflation is converted here; text set later needs an
                // explicit setHtmlText call.
                setHtmlText(getText().toString());
            }

            // Recycling must come after every attribute read, since the array goes back to a
            // shared pool.
            a.recycle();
        }
    }
}

/*
 * Loads font files from the app's assets and applies them to TextViews, with one Font instance per
 * asset path exposed as a constant. The constructor is private, so these constants are the only
 * instances. Each one reads its file on its first apply call and reuses the cached Typeface on
 * every later call.
 */
package dk.oblarel.venue.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Objects of this type represents available fonts in the project . Instances of this class can be used to programmatically apply typeface to a TextView . Example of usage: { @code Font.LATO_REGULAR.apply(mContext,
 * (TextView) view)) }
 *
 */
public class Font {

	/**
	 * Each path is relative to the assets folder and is opened only when apply is first called on
	 * that constant, so a wrong path shows up at that call and not when the class loads.
	 */
	public static final Font LATO_BLACK = new Font("fonts/Lato/Lato-Black.ttf");
	public static final Font LATO_BLACKITALIC = new Font("fonts/Lato/Lato-BlackItalic.ttf");
	public static final Font LATO_BOLD = new Font("fonts/Lato/Lato-Bold.ttf");
	public static final Font LATO_BOLDITALIC = new Font("fonts/Lato/Lato-BoldItalic.ttf");
	public static final Font LATO_HAIRLINE = new Font("fonts/Lato/Lato-Hairline.ttf");
	public static final Font LATO_HAIRLINEITALIC = new Font("fonts/Lato/Lato-HairlineItalic.ttf");
	public static final Font LATO_ITALIC = new Font("fonts/Lato/Lato-Italic.ttf");
	public static final Font LATO_LIGHT = new Font("fonts/Lato/Lato-Light.ttf");
	public static final Font LATO_LIGHTITALIC = new Font("fonts/Lato/Lato-LightItalic.ttf");
	public static final Font LATO_REGULAR = new Font("fonts/Lato/Lato-Regular.ttf");

	public static final Font OSWALD_BOLD = new Font("fonts/Oswald/Oswald-Bold.ttf");
	public static final Font OSWALD_LIGHT = new Font("fonts/Oswald/Oswald-Light.ttf");
	public static final Font OSWALD_REGULAR = new Font("fonts/Oswald/Oswald-Regular.ttf");

	public static final Font PROXIMA_BLACK = new Font("fonts/Oswald/ProximaNova-Black.otf");
	public static final Font PROXIMA_BOLD = new Font("fonts/Oswald/ProximaNova-Bold.otf");
	public static final Font PROXIMA_BOLDITALIC = new Font("fonts/Oswald/ProximaNova-BoldIt.otf");
	public static final Font PROXIMA_EXTRABOLD = new Font("fonts/Oswald/ProximaNova-Extrabold.otf");
	public static final Font PROXIMA_LIGHT = new Font("fonts/Oswald/ProximaNova-Light.otf");
	public static final Font PROXIMA_LIGHTITALIC = new Font("fonts/Oswald/ProximaNova-LightItalic.otf");
	public static final Font PROXIMA_REGULAR = new Font("fonts/Oswald/ProximaNova-Regular.ttf");
	public static final Font PROXIMA_REGULARITALIC = new Font("fonts/Oswald/ProximaNova-RegularItalic.otf");
	public static final Font PROXIMA_SEMIBOLD = new Font("fonts/Oswald/ProximaNova-Semibold.otf");
	public static final Font PROXIMA_SEMIBOLDITALIC = new Font("fonts/Oswald/ProximaNova-SemiboldItalic.otf");

	/**
	 * The path handed to Typeface.createFromAsset.
	 */
	private final String assetName;
	/**
	 * volatile lets the unsynchronized first null check see a Typeface that another thread has
	 * fully published, which double-checked locking needs.
	 */
	private volatile Typeface typeface;

	private Font(final String asset) {
		this.assetName = asset;
	}

	/**
	 * Will apply fonts to TextViews in android like this: myTextView.setTypeface(typeface).
	 *
	 * @param context
	 * @param textView
	 */
	public void apply(Context context, TextView textView) {
		// Double-checked locking: the second check inside the lock stops two threads that both saw
		// null from creating the Typeface twice; the Context of whichever call gets there first
		// supplies the assets.
		if (typeface == null) {
			synchronized (this) {
				if (typeface == null) {
					typeface = Typeface.createFromAsset(context.getAssets(), assetName);
				}
			}
		}
		textView.setTypeface(typeface);
	}
}

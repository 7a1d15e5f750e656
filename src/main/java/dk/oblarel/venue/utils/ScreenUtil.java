/*
 * Converts dp to pixels using the display density, and falls back to a density of 1 if the density
 * cannot be read.
 */
package dk.oblarel.venue.utils;

import android.content.Context;

public class ScreenUtil {


    private static float getDisplayDensityFactor(Context context) {
		float density;
		try {
			density = context.getResources().getDisplayMetrics().density;
		} catch (final Exception ex) {
			density = 1;
		}

		return density;
	}

	public static int dpToPixel(Context context, int dp) {
		final float factor = getDisplayDensityFactor(context);
		// Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
		// px.
		return (int) (dp * factor + 0.5f);
	}
}

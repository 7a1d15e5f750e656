/*
 * Renders text as a barcode bitmap and offers two bitmap helpers: one centres an overlay image on
 * a base image, the other shrinks an image to fit a square bound. Barcode results come back
 * through OnBarcodeCreatedListener, called synchronously on the caller's thread.
 */
package dk.oblarel.venue.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public abstract class BarcodeGenerator {

	public static void createBitMap(String text, BarcodeFormat format, int width, int height, OnBarcodeCreatedListener listener) {
		MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
		try {
			// The writer throws WriterException or IllegalArgumentException for content or sizes
			// the chosen format cannot encode, and both lead to onError, so the listener gets
			// exactly one callback.
			BitMatrix bitMatrix = multiFormatWriter.encode(text, format, width, height);
			BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
			Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
			listener.onSuccess(bitmap);
		} catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
			listener.onError();
		}
	}

	public static Bitmap mergeBitmaps(Bitmap overlay, Bitmap bitmap) {
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		Bitmap combined = Bitmap.createBitmap(width, height, bitmap.getConfig());
		Canvas canvas = new Canvas(combined);
		int canvasWidth = canvas.getWidth();
		int canvasHeight = canvas.getHeight();
		canvas.drawBitmap(bitmap, new Matrix(), null);

		// The offsets centre the overlay: a 300-wide base and a 100-wide overlay give x = 100,
		// while a larger overlay gets a negative offset and is clipped.
		int centreX = (canvasWidth - overlay.getWidth()) / 2;
		int centreY = (canvasHeight - overlay.getHeight()) /2;
		canvas.drawBitmap(overlay, centreX, centreY, null);
		return combined;
	}

	public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
		// Keeps the aspect ratio with the longer side at maxSize: 400x200 with maxSize 100 gives
		// scale 2 and 100x50, and a square takes the else branch and becomes maxSize on both
		// sides.
		float scale = (float) image.getWidth() / image.getHeight();
		int newImageSizeY = maxSize;
		int newImageSizeX = maxSize;
		if (scale > 1F) {
			newImageSizeY = (int) (maxSize / scale);
		} else {
			newImageSizeX = (int) (maxSize * scale);
		}
		return Bitmap.createScaledBitmap(image, newImageSizeX, newImageSizeY, true);
	}

	public interface OnBarcodeCreatedListener {

		void onSuccess(Bitmap bitmap);

		void onError();
	}
}

/*
 * Formats strings for display and draws a string as a barcode bitmap with ZXing.
 * generateBarcodeBitmap encodes the string into a bit matrix, trims blank columns at the sides,
 * then paints the set bits in the given color on a transparent background. Any failure is logged
 * and returns null.
 */
package at.privatra.sdk.ui.presentation.extensions

import android.graphics.Bitmap
import android.graphics.Color

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter

import java.util.EnumMap

import timber.log.Timber

/**
 * Groups the string into blocks of four, so "1234567890" becomes "1234 5678 90".
 */
internal fun String.formatPrivatra(): String {
    return chunked(4).joinToString(" ")
}

internal fun String.generateBarcodeBitmap(
    format: BarcodeFormat,
    width: Int,
    height: Int,
    color: Int
): Bitmap? {
    if (width <= 0 || height <= 0) {
        return null
    }
    return try {
        // Any char with a code above 255 switches the encoder to UTF-8; otherwise no hints are
        // passed.
        val isMultiByte = any { it.code > 255 }
        val hints: MutableMap<EncodeHintType, Any>? = if (isMultiByte) {
            EnumMap<EncodeHintType, Any>(EncodeHintType::class.java).apply {
                this[EncodeHintType.CHARACTER_SET] = "UTF-8"
            }
        } else {
            null
        }
        val matrix = MultiFormatWriter().encode(this, format, width, height, hints)
        // Trim the empty columns on the left and right, measured along the second row
        val offsetLeft = 0.until(matrix.width).firstOrNull { matrix[it, 1] } ?: 0
        val offsetRight = matrix.width.minus(1).downTo(1)
            .find { matrix[it, 1] }
            ?.let { matrix.width - (it + 1) }
            ?: 0

        val bitMatrixWidth = matrix.width - offsetLeft - offsetRight
        val pixels = IntArray(bitMatrixWidth * matrix.height)
        for (y in 0 until matrix.height) {
            val offset = y * bitMatrixWidth
            for (x in 0 until bitMatrixWidth) {
                // Reads the source column shifted by offsetLeft, so pixel column 0 is the first
                // set column of row 1.
                pixels[offset + x] = if (matrix[x + offsetLeft, y]) {
                    color
                } else {
                    Color.TRANSPARENT
                }
            }
        }

        Bitmap.createBitmap(matrix.width - offsetLeft - offsetRight, matrix.height, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, matrix.height)
        }
    } catch (e: Exception) {
        Timber.e(e, "Failed to generate barcode bitmap.")
        null
    }
}

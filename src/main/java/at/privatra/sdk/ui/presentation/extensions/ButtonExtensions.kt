/*
 * Sets a MaterialButton's stroke from a color resource, resolved to a ColorStateList through the
 * button's context.
 */
package at.privatra.sdk.ui.presentation.extensions

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton

fun MaterialButton.setStrokeColorRes(@ColorRes colorResId: Int) {
    strokeColor = ContextCompat.getColorStateList(context, colorResId)
}

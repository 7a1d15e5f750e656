/*
 * Loads drawables with an optional tint and loads images into an ImageView through Glide.
 * getDrawableWithTint hands any color resource to setTint, which resolves it to a color int before
 * tinting. The URL form of loadInto splits the query off the address so that
 * GlideUrlWithQueryParameter can cache the image by the bare address.
 */
package at.privatra.sdk.ui.presentation.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

import androidx.annotation.ColorRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.bumptech.glide.Glide

/**
 * Returns null when AppCompatResources yields no drawable; with colorResId null the drawable comes
 * back untinted.
 */
fun Context.getDrawableWithTint(iconResId: Int, @ColorRes colorResId: Int? = null): Drawable? {
    return AppCompatResources.getDrawable(this, iconResId)?.also {
        colorResId?.let { color -> it.setTint(this, color) }
    }
}

fun Glide.loadInto(url: String?, imageView: ImageView, loaded: (() -> Unit)? = null) {
    with(this.context) {
        val baseUrl = url?.substringBefore("?") ?: ""
        val queryParameter = url?.substringAfter("?", "") ?: ""
        Glide.with(this).load(GlideUrlWithQueryParameter(baseUrl, queryParameter)).into(imageView)
    }
}

fun Drawable.setTint(context: Context, @ColorRes colorResId: Int) {
    val wrappedDrawable = DrawableCompat.wrap(this)
    DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, colorResId))
}

fun Glide.loadInto(uri: Uri, imageView: ImageView, loaded: (() -> Unit)? = null) {
    with(this.context) {
        Glide.with(this).load(uri).into(imageView)
    }
}

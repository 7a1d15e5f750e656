/*
 * Data-binding adapters map a Boolean layout attribute to a view's visibility. Two of them show
 * the view on true, and one shows it on false.
 */
package at.privatra.sdk.ui.presentation.binding

import android.view.View

import androidx.databinding.BindingAdapter

@BindingAdapter("booleanVisibility")
fun booleanVisibility(view: View, boolean: Boolean) {
    view.visibility = if (boolean) View.VISIBLE else View.GONE
}

@BindingAdapter("booleanVisibilityInvisible")
fun booleanVisibilityInvisible(
    view: View,
    booleanVisibilityInvisible: Boolean
) {
    // INVISIBLE keeps the view's layout space, whereas the other adapters hide with GONE.
    view.visibility = if (booleanVisibilityInvisible) View.VISIBLE else View.INVISIBLE
}

@BindingAdapter("invertedBooleanVisibility")
fun invertedBooleanVisibility(
    view: View,
    boolean: Boolean
) {
    view.visibility = if (boolean) View.GONE else View.VISIBLE
}

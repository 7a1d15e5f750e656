/*
 * Describes a round button with an optional title, tint, icon and click action, plus a relay that
 * hides it, visible by default.
 */
package at.privatra.sdk.ui.features.pin

import androidx.annotation.DrawableRes
import com.jakewharton.rxrelay2.BehaviorRelay

data class CircleButtonModel(
    val title: String? = null,
    val tint: Int?,
    @DrawableRes val iconRes: Int? = null,
    val action: (() -> Unit)? = null) {

    val isHidden: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)

}

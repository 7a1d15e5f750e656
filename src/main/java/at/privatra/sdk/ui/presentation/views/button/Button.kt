package at.privatra.sdk.ui.presentation.views.button

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import androidx.core.content.ContextCompat
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BCUiDialogModel
import com.google.android.material.button.MaterialButton

/**
 * A button for a dialog or tutorial action: its title, colours by the action's type (or the given
 * ones), and the action run on each click.
 */
class Button private constructor(context: Context, val actionModel: BCUiDialogModel.ActionModel) : MaterialButton(context) {

    init {
        text = actionModel.title
        // The listener holds the button, and it reads actionModel on each click.
        setOnClickListener(ButtonClickListener(this))
    }

    companion object {
        /**
         * Without given colours a primary button is blue, an error button red and a cancel button
         * shows only its blue text.
         */
        fun createInstance(
            context: Context,
            actionModel: BCUiDialogModel.ActionModel,
            fontColor: Int? = null,
            backgroundColor: Int? = null
        ): Button = Button(context, actionModel).apply {
            // A given backgroundColor wins over the colour chosen by type.
            val background = backgroundColor ?: when (actionModel.type) {
                BCUiDialogModel.ActionModel.Type.PRIMARY -> ContextCompat.getColor(context, R.color.privatra_blue)
                BCUiDialogModel.ActionModel.Type.ERROR -> ContextCompat.getColor(context, R.color.privatra_light_red)
                BCUiDialogModel.ActionModel.Type.CANCEL -> Color.TRANSPARENT
            }
            backgroundTintList = ColorStateList.valueOf(background)
            // A given fontColor wins. Otherwise a transparent background, including one passed in,
            // gets blue text, and any other background gets white.
            setTextColor(fontColor ?: if (background == Color.TRANSPARENT) {
                ContextCompat.getColor(context, R.color.privatra_blue)
            } else {
                Color.WHITE
            })
        }

        /** The action model of [button], for its click listener. */
        @JvmStatic
        @JvmName("access\$getActionModel\$p")
        fun actionModelOf(button: Button): BCUiDialogModel.ActionModel = button.actionModel
    }
}

/*
 * Builds BCUiDialogModel action buttons and tinted icons from resources, then assembles them into
 * the dialog for the no-machines error. Each button factory pairs a string resource with an
 * ActionModel type and attaches the optional callback as its action. getBluebuyErrorNoMachines
 * combines a close button and a retry button with customized title and message strings.
 */
package at.privatra.sdk.ui.presentation.extensions

import android.content.Context
import android.graphics.drawable.Drawable

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BCUiDialogModel

internal fun Context.getCancelButton(
    onClickAction: (() -> Unit)? = null
): BCUiDialogModel.ActionModel {
    return BCUiDialogModel.ActionModel(
        getString(R.string.bcui_button_cancel),
        BCUiDialogModel.ActionModel.Type.CANCEL
    ).apply {
        // The callback is assigned as given, so action stays null when none is passed;
        // getRetryButton behaves the same way.
        action = onClickAction
    }
}

internal fun Context.getCloseButton(
    type: BCUiDialogModel.ActionModel.Type = BCUiDialogModel.ActionModel.Type.PRIMARY,
    onClickAction: (() -> Unit)? = null
): BCUiDialogModel.ActionModel {
    return BCUiDialogModel.ActionModel(
        getString(R.string.bcui_button_close),
        type
    ).apply {
        // action is always a non-null lambda here, which does nothing when onClickAction is null.
        action = {
            onClickAction?.invoke()
        }
    }
}

internal fun Context.getContinueButton(
    onClickAction: (() -> Unit)? = null
): BCUiDialogModel.ActionModel {
    return BCUiDialogModel.ActionModel(
        getString(R.string.bcui_button_continue),
        BCUiDialogModel.ActionModel.Type.PRIMARY
    ).apply {
        action = {
            onClickAction?.invoke()
        }
    }
}

internal fun Context.getErrorIcon(): Drawable {
    // The !! throws if getDrawableWithTint returns null.
    return getDrawableWithTint(R.drawable.bcui_ic_error, R.color.privatra_blue)!!
}

internal fun Context.getRetryButton(
    onClickAction: (() -> Unit)? = null
): BCUiDialogModel.ActionModel {
    return BCUiDialogModel.ActionModel(
        getString(R.string.bcui_button_retry),
        BCUiDialogModel.ActionModel.Type.PRIMARY
    ).apply {
        action = onClickAction
    }
}

internal fun Context.getSettingsButton(
    onClickAction: (() -> Unit)? = null
): BCUiDialogModel.ActionModel {
    return BCUiDialogModel.ActionModel(
        getString(R.string.bcui_button_settings),
        BCUiDialogModel.ActionModel.Type.PRIMARY
    ).apply {
        action = {
            onClickAction?.invoke()
        }
    }
}

internal fun Context.getSuccessIcon(): Drawable {
    return getDrawableWithTint(R.drawable.bcui_ic_success, R.color.privatra_blue)!!
}

/**
 * The close button is given the CANCEL type and placed before retry. onCancel and onRetry become
 * their respective actions, and the title and message go through getCustomString.
 */
internal fun getBluebuyErrorNoMachines(context: Context, onRetry: (()-> Unit)? = null, onCancel: (()-> Unit)? = null): BCUiDialogModel {
    return BCUiDialogModel(
        R.drawable.bcui_ic_error,
        R.color.privatra_blue,
        false,
        context.getCustomString(R.string.bcui_blueBuy_error_noMachines_title),
        context.getCustomString(R.string.bcui_blueBuy_error_noMachines_message),
        listOf(
            context.getCloseButton(BCUiDialogModel.ActionModel.Type.CANCEL, onCancel),
            context.getRetryButton(onRetry)
        )
    )
}

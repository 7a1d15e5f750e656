/*
 * Holds the dialog model for the fragment and turns it into display values, replacing missing
 * title, message or action list with empty ones. It also owns a navigation request source that the
 * fragment subscribes to.
 */
package at.privatra.sdk.ui.features.dialog

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import at.privatra.sdk.ui.business.models.BCUiDialogModel
import at.privatra.sdk.ui.presentation.extensions.getDrawableWithTint
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest

internal class BCUiDialogViewModel(
    savedStateHandle: SavedStateHandle,
    val context: Context
) : ViewModel() {

    /**
     * Set by the fragment before any getter is read; each getter reads it on every access.
     */
    lateinit var dialogModel: BCUiDialogModel

    private val navigationRequestImpl = ViewRequestImpl<NavigationRequest>()
    /**
     * The same object, typed as ViewRequest so callers only see that interface.
     */
    val navigationRequest = navigationRequestImpl as ViewRequest<NavigationRequest>

    val icon: Drawable?
        get() = dialogModel.iconRes?.let {
            context.getDrawableWithTint(it, dialogModel.iconTintColorRes)
        }

    val title: String
        get() = dialogModel.title ?: ""

    val message: String
        get() = dialogModel.message ?: ""

    val limitIconSize: Boolean
        get() = dialogModel.limitIconSize

    val buttons: List<BCUiDialogModel.ActionModel>
        get() = dialogModel.actions ?: listOf()

}

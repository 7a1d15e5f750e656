package at.privatra.sdk.ui.presentation.viewservices.message

import at.privatra.sdk.ui.business.models.BCUiDialogModel

/**
 * Show dialog message
 *
 * @param model BCUiDialogModel the model of the dialog
 */
class DialogRequest(val model: BCUiDialogModel) : MessageRequest()

package at.privatra.sdk.ui.presentation.viewservices.message

/**
 * Dismiss the currently shown dialog
 */
object DismissRequest : MessageRequest()

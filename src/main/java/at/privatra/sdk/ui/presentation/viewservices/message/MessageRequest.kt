package at.privatra.sdk.ui.presentation.viewservices.message

/**
 * Sealed class that only permits classes defined in this file
 */
sealed class MessageRequest

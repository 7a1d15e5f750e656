/*
 * Sealed root of every state a card view can display.
 */
package at.privatra.sdk.ui.business.models

sealed class CardState

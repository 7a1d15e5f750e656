/*
 * Singleton card state that carries no data at all.
 */
package at.privatra.sdk.ui.business.models

internal object CardStateWaiting : CardState()

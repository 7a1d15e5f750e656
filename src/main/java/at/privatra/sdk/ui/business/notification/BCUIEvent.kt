package at.privatra.sdk.ui.business.notification

import android.content.Intent

/**
 * Extension function to parse [BCUiEvent]s from an [Intent]
 *
 * @return The instance of the event or null if the extras hold no [BCUiEvent]
 */
fun Intent.toBCUiEvent(): BCUiEvent? = this.extras?.get(BCUiEvent.EXTRAS_KEY) as? BCUiEvent

/*
 * Filters sync statuses, passing only the two card-bearing states to the downstream collector.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.ui.business.card.CardRepositoryImpl.CardsSyncStatus
import kotlinx.coroutines.flow.FlowCollector

internal class OnboardingFilterCollector(private val downstream: FlowCollector<CardsSyncStatus>) :
    FlowCollector<CardsSyncStatus> {
    override suspend fun emit(value: CardsSyncStatus) {
        // OFFLINE_CARD and ONLINE_CARDS are forwarded in arrival order; every other status is
        // dropped without any signal downstream.
        when (value) {
            CardsSyncStatus.OFFLINE_CARD,
            CardsSyncStatus.ONLINE_CARDS -> {
                downstream.emit(value)
            }
            else -> {}
        }
    }
}

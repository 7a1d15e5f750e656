/*
 * Wraps an upstream status flow so that collectors see only the statuses that
 * OnboardingFilterCollector lets through.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.ui.business.card.CardRepositoryImpl.CardsSyncStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class OnboardingFilterFlow(private val upstream: Flow<CardsSyncStatus>) : Flow<CardsSyncStatus> {
    override suspend fun collect(collector: FlowCollector<CardsSyncStatus>) {
        // Each collect starts a fresh upstream collection with a new filter collector, so no state
        // is shared between collectors.
        upstream.collect(OnboardingFilterCollector(collector))
    }
}

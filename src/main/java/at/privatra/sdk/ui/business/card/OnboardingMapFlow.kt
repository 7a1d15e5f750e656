/*
 * Maps an upstream status flow to onboarding Booleans, emitting one value per upstream status
 * through OnboardingMapCollector.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.ui.business.card.CardRepositoryImpl.CardsSyncStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class OnboardingMapFlow(private val upstream: Flow<CardsSyncStatus>,
    private val repository: CardRepositoryImpl) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // The repository is passed to each new collector, so every emitted Boolean reflects
        // repository state at the moment of that emission.
        upstream.collect(OnboardingMapCollector(collector, repository))
    }
}

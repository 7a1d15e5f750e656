/*
 * Turns each sync status into a Boolean telling whether the user is still onboarding, read from
 * repository state rather than from the status itself.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.token.BCCardState
import at.privatra.sdk.ui.business.card.CardRepositoryImpl.CardsSyncStatus
import kotlinx.coroutines.flow.FlowCollector

internal class OnboardingMapCollector(private val downstream: FlowCollector<Boolean>,
    private val repository: CardRepositoryImpl) : FlowCollector<CardsSyncStatus> {
    override suspend fun emit(value: CardsSyncStatus) {
        // The result is true only with no default card and exactly one model whose card is
        // ONBOARDING or has no card or state. For example, one model with a null state gives true,
        // two models give false, and a null relay value gives false.
        val isOnboarding =
            !repository.isDefaultCardAvailable && repository.cardModelsRelay.value?.size == 1 &&
                    //only when the single card is still onboarding or has no known state
                    (repository.cardModelsRelay.value?.values?.firstOrNull()?.card?.state?.let {
                        it == BCCardState.ONBOARDING
                    } ?: true)
        downstream.emit(isOnboarding)
    }
}

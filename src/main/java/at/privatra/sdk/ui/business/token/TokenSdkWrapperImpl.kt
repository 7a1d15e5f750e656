/*
 * Implements the card lookup by giving awaitCallback's callback to BCTokenManager.getCards, so the
 * caller suspends until the token manager answers.
 */
package at.privatra.sdk.ui.business.token

import at.privatra.sdk.token.BCCard
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.utils.coroutines.awaitCallback

class TokenSdkWrapperImpl(private val tokenManager: BCTokenManager) :
    TokenSdkWrapper, KoinComponent {

    override suspend fun getCards(): List<BCCard> =
        awaitCallback { tokenManager.getCards(it) }
}

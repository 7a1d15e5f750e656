/*
 * Exposes the token SDK's card list as one suspending call.
 */
package at.privatra.sdk.ui.business.token

import at.privatra.sdk.token.BCCard

interface TokenSdkWrapper {
    suspend fun getCards(): List<BCCard>
}

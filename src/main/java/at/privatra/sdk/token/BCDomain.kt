/*
 * Names two domains and resolves a base endpoint string resource for a token manager environment.
 */
package at.privatra.sdk.token

import android.content.Context

@Suppress("unused", "EnumEntryName")
public enum class BCDomain {

    BCE,

    BCN;

    /**
     * Any environment other than SANDBOX or STAGING falls through to the production endpoint.
     */
    protected fun getBaseEndpoint(
        context: Context,
        environment: BCTokenManager.Environment,
    ): String = when (environment) {
        BCTokenManager.Environment.SANDBOX ->
            context.getString(R.string.privatra_sdk_token_base_endpoint_bcn_sandbox)
        BCTokenManager.Environment.STAGING ->
            context.getString(R.string.privatra_sdk_token_base_endpoint_bcn_staging)
        else ->
            context.getString(R.string.privatra_sdk_token_base_endpoint_bcn_production)
    }
}

/*
 * Exposes read-only settings values together with a writable config and mini app fields. It also
 * offers a suspending tutorial request, which has to be called from a coroutine.
 */
package at.privatra.sdk.ui.business.settings

import androidx.core.os.LocaleListCompat
import at.privatra.sdk.token.BCLanguage
import at.privatra.sdk.token.BCTutorial
import at.privatra.sdk.ui.business.models.MCommerceData
import at.privatra.sdk.ui.business.models.MiniAppData

interface SettingsRepository {

  val userAgent: String
  val retailer: String?
  val loyaltyData: String?
  val promoCode: String?
  val lookupData: String?
  val mCommerceData: MCommerceData?
  val supportedLanguages: List<BCLanguage>
  val locales: LocaleListCompat
  /**
   * Reading it before a config is assigned throws.
   */
  var config: BCUiConfig

  /**
   * Nullable and writable, so callers can set or clear the mini app state.
   */
  var miniAppData: MiniAppData?
  var miniAppId: String?

  fun clearUrlScheme()
  suspend fun requestTutorial(): BCTutorial

  val isTestEnvironment: Boolean
}

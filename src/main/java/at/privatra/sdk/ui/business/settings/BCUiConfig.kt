package at.privatra.sdk.ui.business.settings

import android.location.Location
import android.net.Uri
import at.privatra.sdk.ui.business.models.BCUiEnvironment
import at.privatra.sdk.ui.business.models.BCUiLanguage
import at.privatra.sdk.ui.business.models.BCUiLoyaltyData

/**
 * supportedLanguages is the only parameter without a default, so it must always be passed. sdkHost
 * and hostAppUserId are var and can change after construction. Because this is a data class,
 * changing them also changes equals and hashCode. A null color means no custom color was given.
 */
data class BCUiConfig(
  /** URL scheme of the host application. `null` if there is no host URL scheme set */
  val appScheme: String? = null,

  /** Loyalty data provided by the host app */
  val loyaltyData: BCUiLoyaltyData? = null,

  /** Host used by the SDK */
  var sdkHost: String? = null,

  /** The current environment */
  val sdkEnvironment: BCUiEnvironment = BCUiEnvironment.PRODUCTION,

  /** App user ID provided by host app */
  var hostAppUserId: String? = null,

  /** Force use of the default location */
  val forceDefaultLocation: Boolean = false,

  /** Default location */
  val defaultLocation: Location? = null,

  /** Flag to determine whether the user receives a notification when a payment was completed (`true` as default) */
  val sendNotificationOnPaymentSuccess: Boolean = true,

  var urlScheme: String? = null,

  val supportedLanguages: List<BCUiLanguage>,

  /** Flag to determine whether the welcome page is enabled. `true` by default */
  val enableWelcomePage: Boolean = true,

  /** Custom welcome page video */
  val welcomePageVideo: Uri? = null,

  /** Custom primary color for the welcome page */
  val welcomePagePrimaryColor: Int? = null,

  /** Custom secondary color for the welcome page */
  val welcomePageSecondaryColor: Int? = null
)

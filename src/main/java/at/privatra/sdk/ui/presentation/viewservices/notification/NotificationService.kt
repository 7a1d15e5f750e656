package at.privatra.sdk.ui.presentation.viewservices.notification

import android.content.Context

/**
 * Interface for a Notification service.
 */
interface NotificationService {
  /**
   * Creates a channel for a system notification through the notification channel
   * @param context the context to be executed on
   */
  fun createNotificationChannel(context: Context)

  /**
   * Method to schedule a post-payment success
   * @param context the context to be executed on
   * @param merchant the merchant name
   * @param amount the payment amount
   */
  fun schedulePaymentSuccess(context: Context, merchant: String, amount: String)
}

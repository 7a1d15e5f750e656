/*
 * Builds a payment-success notification and shows it about five seconds later via a one-shot alarm
 * that broadcasts back to this same receiver. schedulePaymentSuccess builds the notification,
 * packs it into a broadcast intent extra and sets the alarm. onReceive unpacks it, makes sure the
 * channel exists and posts it. Callers therefore need not call createNotificationChannel first.
 */
package at.privatra.sdk.ui.presentation.viewservices.notification

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import at.privatra.sdk.ui.R

/**
 * Broadcast receiver to handle Notifications.
 */
@Suppress("unused")
class NotificationServiceImpl : BroadcastReceiver(), NotificationService {

  companion object {
    private const val SUCCESS_NOTIFICATION_ID = "BCUiNotificationServiceChannel"
    /**
     * Every posted notification uses this same id, so a newer one replaces the one already shown.
     */
    private const val CHANNEL_NOTIFICATION_ID = 1
    private const val NOTIFICATION_EXTRA_KEY = "NOTIFICATION_EXTRA"
    /**
     * Delay in milliseconds added to elapsed realtime before the alarm fires.
     */
    private const val ALARM_DURATION = 5000L
  }

  override fun createNotificationChannel(context: Context) {
    // Notification channels exist only from API 26, so older devices skip channel setup.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return
    }

    val name = context.getString(R.string.bcui_notification_paymentSuccess_channel_name)
    val description = context.getString(R.string.bcui_notification_paymentSuccess_channel_description)
    val importance = NotificationManager.IMPORTANCE_HIGH
    val channel = NotificationChannel(SUCCESS_NOTIFICATION_ID, name, importance)
    channel.description = description

    // Register the channel with the system
    val sdk = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    sdk.createNotificationChannel(channel)
  }

  override fun onReceive(context: Context, intent: Intent) {
    // A missing extra, or one that is not a Notification, is ignored and nothing is posted.
    val notification = intent.getParcelableExtra<Parcelable>(NOTIFICATION_EXTRA_KEY) as? Notification
    notification?.let {
      createNotificationChannel(context)
      val notificationManager = NotificationManagerCompat.from(context)
      notificationManager.notify(CHANNEL_NOTIFICATION_ID, notification)
    }
  }

  override fun schedulePaymentSuccess(context: Context, merchant: String, amount: String) {

    val message = context.getString(R.string.bcui_notification_paymentSuccess_message, merchant, amount)
    val notificationBuilder = NotificationCompat.Builder(context, SUCCESS_NOTIFICATION_ID)
      .setSmallIcon(R.drawable.bcui_ic_privatra_notification)
      .setContentTitle(context.getString(R.string.bcui_notification_paymentSuccess_title))
      .setContentText(message)
      .setStyle(NotificationCompat.BigTextStyle().bigText(message))
      .setPriority(NotificationCompat.PRIORITY_MAX)

    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
    intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    // Without a launch intent the notification is still built, but tapping it opens nothing and it
    // is not auto-cancelled.
    intent?.let {
      val pendingIntent = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE)
      notificationBuilder.setContentIntent(pendingIntent)
      notificationBuilder.setAutoCancel(true)
    }
    val notification = notificationBuilder.build()

    val notificationIntent = Intent(context, NotificationServiceImpl::class.java)
    notificationIntent.putExtra(NOTIFICATION_EXTRA_KEY, notification)

    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a second call before
    // the alarm fires replaces the extra and the alarm, and only the latest payment is shown.
    val pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    // Elapsed realtime includes sleep and the alarm wakes the device; for example, at 100000 ms it
    // is due at 105000 ms, though the system may deliver it somewhat later.
    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ALARM_DURATION, pendingIntent)
  }
}

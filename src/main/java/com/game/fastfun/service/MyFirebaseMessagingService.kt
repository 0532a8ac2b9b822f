package com.game.fastfun.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.game.fastfun.R
import com.game.fastfun.splash.SplashActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Missing keys fall back to the app name and a fixed text, so a data-only message still shows
     * a title and body; "image" is optional.
     */
    private fun handleDataPayload(data: Map<String, String>) {
        val title = data["title"] ?: getString(R.string.app_name)
        val message = data["message"] ?: "No message content"

        val imageUrl = data["image"]

        showNotification(title,
            message,
        data, imageUrl)
    }

    private fun showNotification(
        title: String,
        message: String,
        data: Map<String, String> = emptyMap(),
        imageUrl: String? = null,
    ) {
        // Tapping always opens SplashActivity; CLEAR_TOP drops any activities above an existing
        // instance of it in the task.
        val intentAfterClick = Intent(this, SplashActivity::class.java)
        intentAfterClick.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The payload goes with the tap, read as notification_data once the app is open.
        intentAfterClick.putExtra("notification_data", HashMap(data))

        // get router data from notification data
        val notificationData = intentAfterClick.getSerializableExtra("notification_data") as? HashMap<*, *>
        val notificationDataMap = mutableMapOf<String, String>()     // collect data from notification
        if (notificationData != null) {
            for ((key, value) in notificationData) {
                if (key is String && value is String) {
                    notificationDataMap[key] = value
                }
            }
        }
        Log.d("FirebaseMsgService", "NotificationData Received data: $notificationDataMap")

        // FLAG_IMMUTABLE is required when targeting Android 12 and later; FLAG_ONE_SHOT lets this
        // intent be sent only once; FLAG_UPDATE_CURRENT puts this message's data in place of an unsent earlier one's.
        val pendingIntent = PendingIntent.getActivity(
            this,
            100,
            intentAfterClick,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        // Add Big Text Style if the message is long
        if (message.length > 50) {
            val bigTextStyle = NotificationCompat.BigTextStyle().bigText(message)
            // The builder holds one style, so a big-picture style set later replaces this one.
            notificationBuilder.setStyle(bigTextStyle)
        }

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // If an image URL is provided, use Glide to load the image
        if (imageUrl != null) {
            // Glide loads asynchronously, so the text-only notification below is posted first and
            // the target reposts it under the same id once the bitmap arrives.
            Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .into(NotificationImageTarget(notificationBuilder, title, notificationManager))
        }
        // Fixed id 1: each new message replaces the notification currently shown instead of adding
        // another.
        notificationManager.notify(1, notificationBuilder.build())
    }

    /**
     * Called if the FCM registration token is updated.
     */
    override fun onNewToken(token: String) {
        Log.d("FirebaseMsgService", "Refreshed token: $token")
        sendTokenToServer(token)
    }

    private fun sendTokenToServer(token: String) {
        Log.d("FirebaseMsgService", "sendRegistrationTokenToServer($token)")
    }

    /**
     * Called when a message is received.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("FirebaseMsgService", "From: ${remoteMessage.from}")

        // A message with both a data payload and a notification block goes through both branches;
        // with the shared id, the second post is the one left visible.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d("FirebaseMsgService", "Message data payload: ${remoteMessage.data}")
            handleDataPayload(remoteMessage.data)
        }

        remoteMessage.notification?.let {
            Log.d("FirebaseMsgService", "Message Notification Body: ${it.body}")
            showNotification(it.title ?: getString(R.string.app_name),
                it.body ?: "No message content",
                remoteMessage.data)
        }
    }

    companion object
}

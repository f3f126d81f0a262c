/*
 * Turns incoming FCM messages into one of two effects. Promo messages and any message with a
 * notification block become a high-priority notification that opens MainActivity, adding a URL
 * extra when one is given. Data-only "tampilan" messages set a stored flag in shared preferences
 * and broadcast to this app's own package. Each new token re-subscribes the device to a fixed
 * topic.
 */
package com.simple.webapp

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {
    companion object {
        const val CHANNEL_PROMO = "promo_jpg"
        const val CHANNEL_NAMA  = "Promo & Info"
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val tipe = data["tipe"]

        // A message that has a notification block takes this branch even when tipe is "tampilan",
        // so the flag path only runs for data-only messages.
        if (tipe == "promo" || message.notification != null) {
            // The title falls back from the notification title to data "judul" to "Info", so a
            // data-only promo without "judul" shows "Info".
            val judul = message.notification?.title
                ?: data["judul"]
                ?: "Info"
            val isi = message.notification?.body
                ?: data["isi"]
                ?: ""
            val link = data["link"] ?: ""
            tampilkanNotif(judul, isi, link)
        } else if (tipe == "tampilan") {
            // Tampilan basi — set flag lalu kirim broadcast ke paket sendiri
            val prefs = getSharedPreferences("webapp_pref", MODE_PRIVATE)
            // The flag is saved before the broadcast is tried, so it stays set even if sending the
            // broadcast throws.
            prefs.edit().putBoolean("tampilan_basi", true).apply()

            try {
                val intent = Intent("webapp.TAMPILAN_BASI")
                // Limiting the broadcast to the app's own package keeps other apps from receiving
                // it.
                intent.setPackage(packageName)
                sendBroadcast(intent)
            } catch (_: Exception) {
                // Diabaikan, flag sudah diset
            }
        }
    }

    private fun tampilkanNotif(judul: String, isi: String, link: String) {
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from API 26, and calling this again with an existing id does not
        // create a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val c = NotificationChannel(CHANNEL_PROMO, CHANNEL_NAMA,
                NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Pemberitahuan promo dan informasi"
                enableVibration(true)
            }
            nm.createNotificationChannel(c)
        }

        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // The extra is left out when the link is empty, so the receiving activity sees no
            // extra rather than an empty string.
            if (link.isNotEmpty()) putExtra("open_url", link)
        }
        // A request code based on the time gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite the link of an earlier notification; toInt
        // truncates the milliseconds, so the value can be negative.
        val pi = PendingIntent.getActivity(
            this, System.currentTimeMillis().toInt(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val notif = NotificationCompat.Builder(this, CHANNEL_PROMO)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(judul)
            .setContentText(isi)
            .setStyle(NotificationCompat.BigTextStyle().bigText(isi))
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pi)
        // Because the id is based on the time, each notification is posted separately instead of
        // replacing the last one, except when two arrive in the same millisecond.
        nm.notify(System.currentTimeMillis().toInt(), notif.build())
    }

    override fun onNewToken(token: String) {
        // The token value itself is unused; only the topic subscription is repeated.
        FirebaseMessaging.getInstance()
            .subscribeToTopic("tampilan_toko123")
    }
}

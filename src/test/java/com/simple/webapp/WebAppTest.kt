/*
 * Robolectric tests that drive MainActivity and MyFirebaseMessagingService together. Each test
 * builds a resumed activity and a created service, then passes the service a message or a token.
 * It then checks what the WebView shadow recorded, the posted notification, or the subscribed
 * topics.
 */
package com.simple.webapp

import android.app.NotificationManager
import android.webkit.WebView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WebAppTest {
    private val aktivitas = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val layanan = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
    private fun web() = shadowOf(shadowOf(aktivitas.get()).contentView as WebView)

    @Test
    fun mulaiDanPromo() {
        assertEquals("http://localhost:8080/", web().lastLoadedUrl)
        layanan.onMessageReceived(RemoteMessage(mapOf("tipe" to "promo", "judul" to "Diskon", "link" to "http://localhost/p")))
        val notif = shadowOf(layanan.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Diskon", shadowOf(notif).contentTitle)
        // Passing the notification's saved content intent to newIntent goes through onNewIntent,
        // which the test expects to load the promo "link".
        aktivitas.newIntent(shadowOf(notif.contentIntent).savedIntent)
        assertEquals("http://localhost/p", web().lastLoadedUrl)
    }

    @Test
    fun tampilanBasi() {
        layanan.onMessageReceived(RemoteMessage(mapOf("tipe" to "tampilan")))
        // Runs pending main-thread work, so the activity's response to the message finishes before
        // the reload count is read.
        ShadowLooper.idleMainLooper()
        assertEquals(1, web().reloadInvocations)
    }

    @Test
    fun tokenBaru() {
        layanan.onNewToken("t")
        // topics is the in-memory set on the shared FirebaseMessaging instance, so this shows that
        // onNewToken subscribed to that topic.
        assertTrue("tampilan_toko123" in FirebaseMessaging.getInstance().topics)
    }
}

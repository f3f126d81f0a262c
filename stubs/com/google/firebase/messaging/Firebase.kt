// Stand-in for the Firebase Cloud Messaging client: whoever runs the app plays the push server.
package com.google.firebase.messaging

open class FirebaseMessagingService : android.app.Service() {
    open fun onMessageReceived(message: RemoteMessage) {}
    open fun onNewToken(token: String) {}
    override fun onBind(intent: android.content.Intent?): android.os.IBinder? = null
}

class RemoteMessage(val data: Map<String, String>, val notification: Notification? = null) {
    class Notification(val title: String?, val body: String?)
}

class FirebaseMessaging {
    val topics = mutableSetOf<String>()
    /**
     * Records locally; the real call returns a Task.
     */
    fun subscribeToTopic(topic: String) = topics.add(topic)

    companion object {
        private val instance = FirebaseMessaging()
        fun getInstance() = instance
    }
}

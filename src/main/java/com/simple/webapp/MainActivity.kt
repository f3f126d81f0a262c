/*
 * Shows one WebView, opening the launch intent's "open_url" extra or else the url_toko string, and
 * loading any "open_url" that a later intent brings. While resumed, it listens for the
 * "webapp.TAMPILAN_BASI" broadcast. That broadcast, and each resume, reload the page only when the
 * "tampilan_basi" preference flag is set.
 */
package com.simple.webapp

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.webkit.WebView

class MainActivity : Activity() {
    private lateinit var web: WebView

    private val penerima = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = muatUlangJikaBasi()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        web = WebView(this)
        setContentView(web)
        web.loadUrl(intent.getStringExtra("open_url") ?: getString(R.string.url_toko))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.getStringExtra("open_url")?.let { web.loadUrl(it) }
    }

    override fun onResume() {
        super.onResume()
        // The receiver is registered only between onResume and onPause, so a flag set while paused
        // is picked up by the check on the next line.
        registerReceiver(penerima, IntentFilter("webapp.TAMPILAN_BASI"))
        muatUlangJikaBasi()
    }

    override fun onPause() {
        unregisterReceiver(penerima)
        super.onPause()
    }

    private fun muatUlangJikaBasi() {
        val prefs = getSharedPreferences("webapp_pref", MODE_PRIVATE)
        if (prefs.getBoolean("tampilan_basi", false)) {
            // The flag is cleared before reloading, so a later broadcast or resume does not reload
            // again for the same flag.
            prefs.edit().putBoolean("tampilan_basi", false).apply()
            web.reload()
        }
    }
}

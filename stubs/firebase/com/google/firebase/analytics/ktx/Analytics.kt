// Stand-in for Firebase Analytics (not served by the registry): events go to the app's own log
// through AppLogger instead of to a Firebase project.
package com.google.firebase.analytics.ktx

import android.os.Bundle
import com.bradavel.app.ui.debug.AppLogger
import com.google.firebase.ktx.Firebase

class FirebaseAnalytics internal constructor() {
    fun logEvent(name: String, params: Bundle?) {
        val values = params?.keySet()?.sorted()?.joinToString(", ") { "$it=${params.get(it)}" }.orEmpty()
        AppLogger.i("FirebaseAnalytics", "logEvent $name {$values}")
    }
}

private val analyticsInstance = FirebaseAnalytics()

val Firebase.analytics: FirebaseAnalytics
    get() = analyticsInstance

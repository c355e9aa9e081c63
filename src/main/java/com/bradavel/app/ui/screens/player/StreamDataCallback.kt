/*
 * Routes a stream result, keyed by request id, to the one-shot handler registered in the shared
 * promise map, after switching to the main thread. Each handler is removed as it is invoked, so a
 * repeated id finds nothing and only logs a warning.
 */
package com.bradavel.app.ui.screens.player

import android.os.Handler
import android.os.Looper
import com.bradavel.app.ui.debug.AppLogger
import com.bradavel.app.ui.debug.LogCategory

internal class StreamDataCallback(
    private val streamPromises: MutableMap<String, (org.json.JSONObject?) -> Unit>,
) : (String, org.json.JSONObject) -> Unit {
    override fun invoke(reqId: String, data: org.json.JSONObject) {
        // Deliver the result on the main thread.
        Handler(Looper.getMainLooper()).post {
            // names() returns the JSON keys, or null for an empty object; the logged text is
            // capped at 200 characters.
            val keys = data.names()?.toString()?.take(200)
            AppLogger.i("PlayerBridge", "STREAM_DATA reqId=$reqId keys=$keys", category = LogCategory.API)
            if (!streamPromises.containsKey(reqId)) {
                AppLogger.w(
                    "PlayerBridge",
                    "STREAM_DATA — no promise registered for reqId=$reqId",
                    category = LogCategory.PLAYER,
                )
            }
            // Remove-then-invoke gives exactly one delivery per id; an unknown id is a no-op after
            // the warning.
            streamPromises.remove(reqId)?.invoke(data)
        }
    }
}

/*
 * Error counterpart of the data callback: on the main thread it logs the error and completes the
 * pending handler for that request id with null, removing it from the map.
 */
package com.bradavel.app.ui.screens.player

import android.os.Handler
import android.os.Looper
import com.bradavel.app.ui.debug.AppLogger
import com.bradavel.app.ui.debug.LogCategory

internal class StreamErrorCallback(
    private val streamPromises: MutableMap<String, (org.json.JSONObject?) -> Unit>,
) : (String, String) -> Unit {
    override fun invoke(reqId: String, error: String) {
        Handler(Looper.getMainLooper()).post {
            AppLogger.e("PlayerBridge", "STREAM_ERROR reqId=$reqId error=$error", category = LogCategory.API)
            // Handlers receive null to signal failure; an unknown id does nothing.
            streamPromises.remove(reqId)?.invoke(null)
        }
    }
}

/*
 * Logs a summary of each stream response on the main thread, at info level for success and warning
 * level for failure; it touches no shared state.
 */
package com.bradavel.app.ui.screens.player

import android.os.Handler
import android.os.Looper
import com.bradavel.app.ui.debug.AppLogger
import com.bradavel.app.ui.debug.LogCategory

object StreamResponseLogger : (String, Int, Boolean, String) -> Unit {
    override fun invoke(reqId: String, status: Int, ok: Boolean, preview: String) {
        Handler(Looper.getMainLooper()).post {
            // Successful previews are trimmed to 160 characters and failures to 500, so failure
            // logs carry more of the body. The trailing ellipsis is appended even when nothing was
            // cut.
            if (ok) {
                AppLogger.i(
                    "PlayerBridge",
                    "STREAM_RESPONSE OK status=$status reqId=$reqId preview=${preview.take(160)}...",
                    category = LogCategory.API,
                )
            } else {
                AppLogger.w(
                    "PlayerBridge",
                    "STREAM_RESPONSE FAIL status=$status reqId=$reqId preview=${preview.take(500)}...",
                    category = LogCategory.API,
                )
            }
        }
    }
}

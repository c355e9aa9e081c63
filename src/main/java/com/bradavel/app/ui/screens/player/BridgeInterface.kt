/*
 * Takes JSON strings posted from a WebView page and routes each one by its type field to one of
 * three stream callbacks, passing the message's reqId along. Messages with any other type are
 * dropped without notice.
 */
package com.bradavel.app.ui.screens.player

import android.webkit.JavascriptInterface
import com.bradavel.app.ui.debug.AppLogger
import com.bradavel.app.ui.debug.LogCategory
import org.json.JSONObject

class BridgeInterface(
    val onStreamData: (String, JSONObject) -> Unit,
    val onStreamResponse: (String, Int, Boolean, String) -> Unit,
    val onStreamError: (String, String) -> Unit
) {
    @JavascriptInterface
    fun postMessage(message: String) {
        try {
            val json = JSONObject(message)
            val type = json.optString("type")
            val reqId = json.optString("reqId")

            when (type) {
                "STREAM_DATA" -> {
                    // A missing or non-object data field becomes an empty object, so onStreamData
                    // never receives null.
                    val data = json.optJSONObject("data") ?: JSONObject()
                    onStreamData(reqId, data)
                }
                "STREAM_RESPONSE" -> {
                    // Missing fields fall back to the org.json defaults: status 0 and ok false.
                    val status = json.optInt("status")
                    val ok = json.optBoolean("ok")
                    val bodyPreview = json.optString("bodyPreview")
                    onStreamResponse(reqId, status, ok, bodyPreview)
                }
                "STREAM_ERROR" -> {
                    val error = json.optString("error")
                    onStreamError(reqId, error)
                }
            }
        } catch (e: Exception) {
            // This also catches any exception thrown by the three callbacks, since they run inside
            // this try; such exceptions are only logged.
            AppLogger.e("PlayerBridge", "Failed to parse JS bridge message", e, LogCategory.PLAYER)
        }
    }
}

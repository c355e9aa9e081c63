package com.bradavel.app.ui.screens.player

import android.webkit.WebView
import androidx.compose.runtime.MutableState
import com.bradavel.app.data.models.StreamVariant
import com.bradavel.app.ui.debug.AppLogger
import com.bradavel.app.ui.debug.LogCategory
import org.json.JSONObject

/**
 * Requests the stream variants through the WebView. The response handler is registered under a
 * request id; the request itself is queued until the WebView is ready.
 */
suspend fun startStreamFetch(
    sId: String,
    dPath: String,
    se: Int?,
    ep: Int?,
    streamPromises: MutableMap<String, (JSONObject?) -> Unit>,
    pendingRequests: MutableList<() -> Unit>,
    isLoading: MutableState<Boolean>,
    webViewReady: MutableState<Boolean>,
    webViewRef: MutableState<WebView?>,
    onSuccess: (String?) -> Unit,
    availableStreams: MutableState<List<StreamVariant>>,
    selectedStream: MutableState<StreamVariant?>
) {
    isLoading.value = true
    val reqId = System.currentTimeMillis().toString() + (0..1000).random()
    AppLogger.i("PlayerFetch", "fetchStreams() START reqId=$reqId subjectId=$sId detailPath=$dPath se=$se ep=$ep webViewReady=${webViewReady.value}", category = LogCategory.API)

    val doFetch: () -> Unit = {
        val seText: Any = se ?: ""
        val epText: Any = ep ?: ""
        AppLogger.i("PlayerFetch", "Request reqId=$reqId subjectId=$sId detailPath=$dPath se=$seText ep=$epText", category = LogCategory.API)
        // Values are inserted as quoted JS string literals
        val sIdJs = JSONObject.quote(sId)
        val dPathJs = JSONObject.quote(dPath)
        val script = """
                        (async function() {
                          try {
                            const params = new URLSearchParams({
                              subjectId: $sIdJs,
                              se: "$seText",
                              ep: "$epText",
                              detailPath: $dPathJs
                            });
                            
                            const refUrl = "https://123movienow.cc/spa/videoPlayPage/movies/" + $dPathJs + "?id=" + $sIdJs + "&type=/movie/detail&detailSe=&detailEp=&lang=en";
                            window.history.replaceState(null, '', refUrl);
                
                            document.cookie = "uuid=YOUR_UUID; path=/; domain=.123movienow.cc";
                            document.cookie = "token=YOUR_TOKEN; path=/; domain=.123movienow.cc";
                
                            const response = await fetch("https://123movienow.cc/wefeed-h5api-bff/subject/play?" + params.toString(), {
                              method: "GET",
                              referrer: refUrl,
                              credentials: "include",
                              mode: "cors",
                              headers: {
                                "accept": "application/json, text/plain, */*",
                                "accept-language": "en-US,en;q=0.9",
                                "origin": "https://123movienow.cc",
                                "sec-fetch-dest": "empty",
                                "sec-fetch-mode": "cors",
                                "sec-fetch-site": "same-origin",
                                "x-client-info": '{"timezone":"Asia/Baghdad"}'
                              }
                            });
                            const raw = await response.text();
                            let data = null;
                            try { data = JSON.parse(raw); } catch (parseErr) {}
                            window.ReactNativeWebView.postMessage(JSON.stringify({
                                type: 'STREAM_RESPONSE',
                                reqId: '$reqId',
                                status: response.status,
                                ok: response.ok,
                                bodyPreview: raw.slice(0, 1000)
                            }));
                            if (!response.ok || !data) {
                              throw new Error("HTTP " + response.status + " invalid-json=" + (!data));
                            }
                            window.ReactNativeWebView.postMessage(JSON.stringify({ type: 'STREAM_DATA', reqId: '$reqId', data: data }));
                          } catch (error) {
                            window.ReactNativeWebView.postMessage(JSON.stringify({ type: 'STREAM_ERROR', reqId: '$reqId', error: error.message }));
                          }
                        })();
                        true;
                    """.trimIndent()
        webViewRef.value?.evaluateJavascript(script, null)
    }

    streamPromises[reqId] = { data ->
        if (data != null) {
            try {
                val streamsArray = data.optJSONArray("streams") ?: data.optJSONObject("data")?.optJSONArray("streams")
                val parsedStreams = mutableListOf<StreamVariant>()
                if (streamsArray != null) {
                    for (i in 0 until streamsArray.length()) {
                        val streamJson = streamsArray.optJSONObject(i) ?: continue
                        val res = streamJson.optString("resolutions")
                        parsedStreams.add(StreamVariant(
                            streamJson.optString("id", ""),
                            streamJson.optString("format", ""),
                            if (res.isNotEmpty() && res != "null") res else null,
                            null,
                            streamJson.optString("url")
                        ))
                    }
                }
                availableStreams.value = parsedStreams
                val variant = chooseHighestQuality(parsedStreams)
                selectedStream.value = variant

                val fallbackUrl = data.optJSONObject("data")?.optString("defaultUrl") ?: data.optString("defaultUrl")
                val finalUrl = (variant?.proxyUrl ?: fallbackUrl).takeIf { it.isNotBlank() && it != "null" }
                AppLogger.i("PlayerFetch", "fetchStreams() SUCCESS reqId=$reqId streams=${parsedStreams.size} picked=${variant?.resolution ?: "none"} url=${finalUrl?.take(100)}...", category = LogCategory.API)
                onSuccess(finalUrl?.let { normalizeStreamUrl(it) })
            } catch (e: Exception) {
                AppLogger.e("PlayerFetch", "PARSE ERROR reqId=$reqId — ${e.message}", e, LogCategory.API)
                onSuccess(null)
            }
        } else {
            AppLogger.w("PlayerFetch", "fetchStreams() NO DATA returned reqId=$reqId", category = LogCategory.API)
            onSuccess(null)
        }
    }

    if (!webViewReady.value) {
        AppLogger.w("PlayerFetch", "WebView NOT ready — queueing reqId=$reqId", category = LogCategory.API)
        pendingRequests.add(doFetch)
    } else {
        AppLogger.d("PlayerFetch", "WebView ready — executing JS reqId=$reqId", category = LogCategory.API)
        doFetch()
    }
}

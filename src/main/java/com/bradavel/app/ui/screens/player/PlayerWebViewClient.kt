/*
 * Tracks whether the player WebView is ready. When a page finishes loading, it sets the shared
 * ready flag to true and flushes the queue of requests that were deferred until then. Load errors
 * and HTTP errors are only logged; they neither change the flag nor touch the queue.
 */
package com.bradavel.app.ui.screens.player

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState
import com.bradavel.app.ui.debug.AppLogger
import com.bradavel.app.ui.debug.LogCategory

class PlayerWebViewClient(
    private val pendingRequests: MutableList<() -> Unit>,
    private val webViewReadyState: MutableState<Boolean>,
) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // onPageFinished can fire more than once, for example on each navigation. Each time, it
        // sets the flag again and drains whatever has been queued.
        webViewReadyState.value = true
        AppLogger.i("PlayerWebView", "onPageFinished: $url", category = LogCategory.API)
        // Queued actions run in insertion order, and the list is then emptied, so each action runs
        // once.
        pendingRequests.forEach { it() }
        pendingRequests.clear()
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        AppLogger.e(
            "PlayerWebView",
            "onReceivedError url=${request?.url} errorCode=${error?.errorCode} desc=${error?.description}",
            category = LogCategory.API,
        )
    }

    /**
     * HTTP errors are logged at warning level, while load errors are logged at error level.
     */
    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        AppLogger.w(
            "PlayerWebView",
            "onReceivedHttpError url=${request?.url} status=${errorResponse?.statusCode} reason=${errorResponse?.reasonPhrase}",
            category = LogCategory.API,
        )
    }
}

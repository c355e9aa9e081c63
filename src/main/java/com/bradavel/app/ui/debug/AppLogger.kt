/*
 * Sends each message to Android logcat and also records it in AppLogStore, so the debug list
 * mirrors logcat; category defaults to GENERAL, which leaves filtering to the tag.
 */
package com.bradavel.app.ui.debug

import android.util.Log

object AppLogger {
    fun d(
        tag: String,
        message: String,
        category: LogCategory = LogCategory.GENERAL
    ) {
        // Stored as LOG, the same as i, so the debug/info split survives only in logcat.
        Log.d(tag, message)
        AppLogStore.add(
            AppLogEntry(
                level = AppLogLevel.LOG,
                tag = tag,
                message = message,
                category = category
            )
        )
    }

    fun i(
        tag: String,
        message: String,
        category: LogCategory = LogCategory.GENERAL
    ) {
        Log.i(tag, message)
        AppLogStore.add(
            AppLogEntry(
                level = AppLogLevel.LOG,
                tag = tag,
                message = message,
                category = category
            )
        )
    }

    fun w(
        tag: String,
        message: String,
        throwable: Throwable? = null,
        category: LogCategory = LogCategory.GENERAL
    ) {
        Log.w(tag, message, throwable)
        // The throwable is kept as its stack trace text, or null when none was passed.
        AppLogStore.add(
            AppLogEntry(
                level = AppLogLevel.WARNING,
                tag = tag,
                message = message,
                throwable = throwable?.stackTraceToString(),
                category = category
            )
        )
    }

    fun e(
        tag: String,
        message: String,
        throwable: Throwable? = null,
        category: LogCategory = LogCategory.GENERAL
    ) {
        // Logged at ERROR, so this entry becomes a candidate for
        // AppLogStore.lastErrorClipboardText.
        Log.e(tag, message, throwable)
        AppLogStore.add(
            AppLogEntry(
                level = AppLogLevel.ERROR,
                tag = tag,
                message = message,
                throwable = throwable?.stackTraceToString(),
                category = category
            )
        )
    }

    /**
     * Records a caught exception as an ERROR entry, taking the message from the throwable itself.
     */
    fun logNonFatal(
        tag: String,
        throwable: Throwable,
        category: LogCategory = LogCategory.GENERAL
    ) {
        // The stored message falls back to a fixed text when the exception has none, while the
        // stack trace is always recorded.
        val msg = throwable.message ?: "Non-fatal exception"
        Log.e(tag, "Non-fatal: ${throwable.message}", throwable)
        AppLogStore.add(
            AppLogEntry(
                level = AppLogLevel.ERROR,
                tag = tag,
                message = msg,
                throwable = throwable.stackTraceToString(),
                category = category
            )
        )
    }
}

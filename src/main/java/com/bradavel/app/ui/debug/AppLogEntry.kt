/*
 * One captured log record, with a random UUID id and the creation time by default; throwable holds
 * stack trace text, not an exception object.
 */
package com.bradavel.app.ui.debug

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

data class AppLogEntry(
    val id: String = UUID.randomUUID().toString(),
    val timestamp: Long = System.currentTimeMillis(),
    val level: AppLogLevel,
    val tag: String,
    val message: String,
    val throwable: String? = null,
    val category: LogCategory = LogCategory.GENERAL
) {
    /**
     * Recomputed on each read as 24-hour local time without the date, for example 14:05:09.
     */
    val timeLabel: String
        get() = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(timestamp))
}

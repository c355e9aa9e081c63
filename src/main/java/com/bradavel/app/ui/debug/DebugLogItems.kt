package com.bradavel.app.ui.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyListScope
import com.bradavel.app.ui.screens.debug.TvDebugLogItemContent
import com.bradavel.app.ui.screens.debug.TvDebugLogItemContentType
import com.bradavel.app.ui.screens.debug.TvDebugLogItemKey

/**
 * One row per entry. Keyed by id so a row keeps its focus state while older entries are trimmed.
 */
internal fun LazyListScope.logItems(entries: List<AppLogEntry>) {
    val content = TvDebugLogItemContent(entries)
    items(
        count = entries.size,
        key = TvDebugLogItemKey({ it.id }, entries),
        contentType = TvDebugLogItemContentType({ null }, entries)
    ) { index ->
        content(this, index)
    }
}

/**
 * Copies every kept entry, oldest first, in the same layout as the last-error text, so a pasted
 * log reads like the panel.
 */
internal fun copyLogs(context: Context) {
    val entries = AppLogStore.entries.toList()
    if (entries.isEmpty()) {
        Toast.makeText(context, "No logs to copy", Toast.LENGTH_SHORT).show()
        return
    }
    val text = entries.joinToString(separator = "\n") { entry ->
        buildString {
            append(entry.timeLabel).append("  ").append(entry.level.name).append("  ").append(entry.tag)
            append('\n')
            append(entry.message)
            if (!entry.throwable.isNullOrBlank()) {
                append('\n')
                append(entry.throwable)
            }
        }
    }
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("App logs", text))
    Toast.makeText(context, "Copied ${entries.size} log entries", Toast.LENGTH_SHORT).show()
}

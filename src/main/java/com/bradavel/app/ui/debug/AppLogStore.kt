/*
 * Keeps log entries in a Compose snapshot list in arrival order, capped at 400; AppLogger appends,
 * and readers get a read-only view.
 */
package com.bradavel.app.ui.debug

import androidx.compose.runtime.mutableStateListOf

object AppLogStore {
    private const val MAX_ENTRIES = 400

    private val _entries = mutableStateListOf<AppLogEntry>()
    val entries: List<AppLogEntry> get() = _entries

    fun add(entry: AppLogEntry) {
        _entries.add(entry)
        if (_entries.size > MAX_ENTRIES) {
            // At 401 entries this removes index 0, keeping the newest 400.
            _entries.removeRange(0, _entries.size - MAX_ENTRIES)
        }
    }

    fun clear() {
        _entries.clear()
    }

    /** Newest ERROR entry for clipboard. */
    fun lastErrorClipboardText(): String? {
        // The last match is the newest; returns null if no ERROR entry exists.
        val last = _entries.asSequence().lastOrNull { it.level == AppLogLevel.ERROR } ?: return null
        return buildString {
            append(last.timeLabel).append("  ").append(last.level.name).append("  ").append(last.tag)
            append('\n')
            append(last.message)
            if (!last.throwable.isNullOrBlank()) {
                append('\n')
                append(last.throwable)
            }
        }
    }
}

/*
 * Turns a per-entry key function into an index-based one; the index must lie within items.
 */
package com.bradavel.app.ui.screens.debug

import com.bradavel.app.ui.debug.AppLogEntry

internal class TvDebugLogItemKey(
    private val key: (AppLogEntry) -> Any,
    private val items: List<AppLogEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

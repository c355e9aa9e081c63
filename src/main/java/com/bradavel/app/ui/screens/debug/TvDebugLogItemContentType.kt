/*
 * Turns a per-entry content-type function into an index-based one by looking the index up in
 * items.
 */
package com.bradavel.app.ui.screens.debug

import com.bradavel.app.ui.debug.AppLogEntry

internal class TvDebugLogItemContentType(
    private val contentType: (AppLogEntry) -> Any?,
    private val items: List<AppLogEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

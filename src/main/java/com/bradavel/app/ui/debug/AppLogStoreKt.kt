/*
 * Decides whether an entry shows under a filter: an explicit category decides on its own, while
 * GENERAL entries fall back to matching their tag.
 */
@file:JvmName("AppLogStoreKt")

package com.bradavel.app.ui.debug

fun AppLogEntry.matches(filter: LogFilter): Boolean {
    if (filter == LogFilter.ALL) return true
    if (category != LogCategory.GENERAL) {
        return when (filter) {
            LogFilter.PLAYER -> category == LogCategory.PLAYER
            LogFilter.HOME -> category == LogCategory.HOME
            LogFilter.API -> category == LogCategory.API
            LogFilter.ALL -> true
        }
    }
    // Case-insensitive substring test on the tag, for example a GENERAL tag "HomeScreen" passes
    // HOME, and "OkHttpClient" passes API.
    return when (filter) {
        LogFilter.PLAYER -> tag.contains("Player", ignoreCase = true)
        LogFilter.HOME -> tag.contains("Home", ignoreCase = true)
        LogFilter.API -> tag.contains("Api", ignoreCase = true) ||
            tag.contains("OkHttp", ignoreCase = true) ||
            tag.contains("Retrofit", ignoreCase = true)
        LogFilter.ALL -> true
    }
}

package com.bradavel.app.ui.debug

/**
 * Mirrors LogCategory by name; ALL matches every entry regardless of category.
 */
enum class LogFilter { ALL, PLAYER, HOME, API }

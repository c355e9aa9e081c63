/*
 * Filter choices checked by matches; each value carries a label string.
 */
package com.bradavel.app.ui.debug

enum class LogFilter(val label: String) { ALL("All"), PLAYER("Player"), HOME("Home"), API("API") }

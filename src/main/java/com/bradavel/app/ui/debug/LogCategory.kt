/*
 * Area an entry belongs to; non-GENERAL values override tag-based filtering.
 */
package com.bradavel.app.ui.debug

enum class LogCategory { GENERAL, PLAYER, HOME, API }

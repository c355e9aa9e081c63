package com.bradavel.app.ui.debug

/** Switch for the in-app debug overlay. */
object DebugOverlayConfig {
    /**
     * Compile-time constant inlined at use sites; callers must be recompiled after changing it.
     */
    const val ENABLED: Boolean = false
}

/*
 * Pairs an Ad with a time in milliseconds and a mutable shown flag.
 */
package com.bradavel.app.ui.screens.player

import com.bradavel.app.data.models.Ad

class ScheduledAd(val ad: Ad, val timeMs: Long, var shown: Boolean = false)

/*
 * Sorts stream variants with the largest resolution first by comparing b against a, and any
 * resolution that resolutionToInt cannot parse counts as -1.
 */
package com.bradavel.app.ui.screens.player

import com.bradavel.app.data.models.StreamVariant

// Highest resolution first; unparsable resolutions sort last.
internal class ResolutionDescendingComparator : Comparator<StreamVariant> {
  override fun compare(a: StreamVariant, b: StreamVariant): Int {
    return compareValues(resolutionToInt(b.resolution) ?: -1, resolutionToInt(a.resolution) ?: -1)
  }
}

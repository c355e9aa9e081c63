/*
 * Checks cleanTitle against a table. Season markers such as S1-S2, Season 2 and (2) are removed
 * along with a leading colon or dash, and a trailing dash goes too. Bracketed labels stay. When
 * nothing would remain, the trimmed input is returned, while an all-blank title comes back
 * unchanged.
 */
package com.bradavel.app.ui.screens.details

import org.junit.Assert.assertEquals
import org.junit.Test

class CleanTitleTest {
    @Test
    fun stripsSeasonMarkersKeepsLabelsAndFallsBackWhenNothingIsLeft() {
        mapOf(
            "Harbor Lights S1-S2" to "Harbor Lights",
            "Signal Fire Season 2" to "Signal Fire",
            "Show: Season 2" to "Show",
            "Show - S3" to "Show",
            "Show (2)" to "Show",
            "Dark S1-S3 [Netflix]" to "Dark [Netflix]",
            "The Marigold Inn [Netflix]" to "The Marigold Inn [Netflix]",
            "Dark -" to "Dark",
            // Everything would go: the trimmed original is kept instead.
            " - S2 " to "- S2",
            "   " to "   ",
        ).forEach { (title, shown) -> assertEquals(title, shown, cleanTitle(title)) }
    }
}

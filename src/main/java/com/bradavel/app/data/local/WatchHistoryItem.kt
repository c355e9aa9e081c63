/*
 * Holds one saved playback record per subjectId; lastUpdated defaults to the time the object is
 * built, in epoch milliseconds.
 */
package com.bradavel.app.data.local

import com.bradavel.app.data.models.Dub

data class WatchHistoryItem(
    val subjectId: String,
    val position: Long,
    val duration: Long,
    val lastSe: Int,
    val lastEp: Int,
    val title: String?,
    val image: String?,
    val detailPath: String?,
    val dubs: List<Dub> = emptyList(),
    val lastUpdated: Long = System.currentTimeMillis()
)

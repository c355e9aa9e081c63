/*
 * Holds the chosen dub language with its subject and detail path.
 */
package com.bradavel.app.data.local

data class SelectedDubPref(
    val lanName: String?,
    val subjectId: String?,
    val detailPath: String?
)

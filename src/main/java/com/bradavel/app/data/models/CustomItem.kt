/*
 * Pairs a nullable subject id with a nullable title string.
 */
package com.bradavel.app.data.models

data class CustomItem(
    val subjectId: String?,
    val title: String?
)

/*
 * Groups recommended Subject items under one parent id and title.
 */
package com.bradavel.app.data.local

import com.bradavel.app.data.models.Subject

data class RecommendationCache(
    val parentSubjectId: String,
    val parentTitle: String,
    val items: List<Subject>,
    val lastFetched: Long
)

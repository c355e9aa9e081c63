/*
 * Groups a subject, its cast list and resource data; any may be null.
 */
package com.bradavel.app.data.models

data class MovieDetailData(
    val subject: Subject?,
    val stars: List<CastMember>?,
    val resource: ResourceData?
)

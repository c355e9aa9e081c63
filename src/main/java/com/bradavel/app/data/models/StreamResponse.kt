/*
 * Holds a stream reply with optional url, status, path, subject id, se, ep and variants.
 */
package com.bradavel.app.data.models

/**
 * Every field is nullable, so callers must handle any value being absent.
 */
data class StreamResponse(
    val stream_url: String? = null,
    val status: String? = null,
    val detailed_path: String? = null,
    val subject_id: String? = null,
    val se: Int? = null,
    val ep: Int? = null,
    val streams: List<StreamVariant>? = null
)

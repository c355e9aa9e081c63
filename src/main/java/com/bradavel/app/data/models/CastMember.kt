/*
 * Holds one cast entry's name, character and avatar URL, each nullable.
 */
package com.bradavel.app.data.models

data class CastMember(
    val name: String?,
    val character: String?,
    val avatarUrl: String?
)

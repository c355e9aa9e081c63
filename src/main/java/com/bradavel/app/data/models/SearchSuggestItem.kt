/*
 * Holds one suggested word as a non-null string.
 */
package com.bradavel.app.data.models

data class SearchSuggestItem(
    val word: String
)

/*
 * Wraps a nullable list of SearchSuggestItem entries, each carrying one word.
 */
package com.bradavel.app.data.models

data class SearchSuggestData(val items: List<SearchSuggestItem>?)

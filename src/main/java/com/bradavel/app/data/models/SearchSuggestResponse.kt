/*
 * Pairs an integer code with SearchSuggestData, which may be null and lists the suggested words.
 */
package com.bradavel.app.data.models

data class SearchSuggestResponse(val code: Int, val data: SearchSuggestData?)

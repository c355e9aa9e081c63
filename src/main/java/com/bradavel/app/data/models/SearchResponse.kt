/*
 * Pairs an integer code with SearchData, which may be null and holds the result subjects.
 */
package com.bradavel.app.data.models

data class SearchResponse(val code: Int, val data: SearchData?)

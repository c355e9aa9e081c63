/*
 * Pairs an integer code with PopularData, which may be null.
 */
package com.bradavel.app.data.models

data class PopularSearchResponse(val code: Int, val data: PopularData?)

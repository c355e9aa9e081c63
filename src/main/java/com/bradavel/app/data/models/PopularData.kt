/*
 * Wraps the everyoneSearch list of popular search items, which may be null.
 */
package com.bradavel.app.data.models

data class PopularData(val everyoneSearch: List<PopularSearchItem>?)

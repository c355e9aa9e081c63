/*
 * Holds a single filter entry's title, which may be null.
 */
package com.bradavel.app.data.models

data class FilterItem(
    val title: String?
)

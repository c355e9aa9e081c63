/*
 * Wraps the Subject items found by a search in a list that may be null.
 */
package com.bradavel.app.data.models

data class SearchData(val items: List<Subject>?)

/*
 * The three screen states SearchViewModel moves between while searching.
 */
package com.bradavel.app.ui.screens.search

enum class SearchViewMode { POPULAR, SUGGESTIONS, RESULTS }

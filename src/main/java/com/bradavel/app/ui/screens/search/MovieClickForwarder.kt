package com.bradavel.app.ui.screens.search

private class MovieClickForwarder(
    private val onMovieClick: (String, String?, String?, String?) -> Unit,
) : (String, String?, String?, String?) -> Unit {
    override fun invoke(
        id: String,
        value1: String?,
        value2: String?,
        value3: String?,
    ) {
        // Passes all four arguments on unchanged and in the same order, including nulls.
        onMovieClick(id, value1, value2, value3)
    }
}

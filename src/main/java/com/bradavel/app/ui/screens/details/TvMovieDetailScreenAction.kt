/*
 * A zero-argument function object whose invocation does nothing.
 */
package com.bradavel.app.ui.screens.details

private object TvMovieDetailScreenAction : () -> Unit {
    override fun invoke() {}
}

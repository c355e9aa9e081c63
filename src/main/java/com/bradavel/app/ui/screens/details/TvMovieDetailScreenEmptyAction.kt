/*
 * A zero-argument function object; invoking it has no effect.
 */
package com.bradavel.app.ui.screens.details

private object TvMovieDetailScreenEmptyAction : () -> Unit {
    override fun invoke() {}
}

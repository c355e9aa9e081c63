/*
 * A function object that returns null for any item it receives.
 */
package com.bradavel.app.ui.screens.details

private object TvMovieDetailScreenNullMapper : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

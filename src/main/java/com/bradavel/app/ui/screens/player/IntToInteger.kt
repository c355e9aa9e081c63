/*
 * Identity function typed to return a nullable Int, for callers expecting Int?.
 */
package com.bradavel.app.ui.screens.player

internal object IntToInteger : (Int) -> Int? {
    override fun invoke(value: Int): Int = value
}

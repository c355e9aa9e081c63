/*
 * Identity function from Int to non-null Int, returning its argument unchanged.
 */
package com.bradavel.app.ui.screens.player

internal object IntToIntegerAlt : (Int) -> Int {
    override fun invoke(value: Int): Int = value
}

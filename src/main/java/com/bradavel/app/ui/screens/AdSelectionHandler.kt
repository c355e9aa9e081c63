/*
 * Stores each ad it receives in the shared selected-ad state, replacing the previous one.
 */
package com.bradavel.app.ui.screens

import androidx.compose.runtime.MutableState
import com.bradavel.app.data.models.Ad

internal class AdSelectionHandler(
    private val selectedAd: MutableState<Ad?>
) : (Ad) -> Unit {
    override fun invoke(ad: Ad) {
        selectedAd.value = ad
    }
}

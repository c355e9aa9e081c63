/*
 * Data class carrying one Ad; two requests are equal when their ads are.
 */
package com.bradavel.app.ui.screens

import com.bradavel.app.data.models.Ad

data class AdDetailsRequest(
    val ad: Ad
)

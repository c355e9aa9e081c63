/*
 * Wraps the banner items list, which may be null when absent.
 */
package com.bradavel.app.data.models

data class BannerParent(
    val items: List<BannerItem>?
)

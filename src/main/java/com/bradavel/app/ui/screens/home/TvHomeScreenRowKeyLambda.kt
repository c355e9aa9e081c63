/*
 * Builds row keys like "Top_3" from opId, else title, else "row", followed by the index, so
 * repeated prefixes still give distinct keys.
 */
package com.bradavel.app.ui.screens.home

import com.bradavel.app.data.models.OperatingItem

internal object TvHomeScreenRowKeyLambda : (Int, OperatingItem) -> String {
    override fun invoke(index: Int, item: OperatingItem): String {
        val prefix = item.opId ?: item.title ?: "row"
        return "${prefix}_$index"
    }
}

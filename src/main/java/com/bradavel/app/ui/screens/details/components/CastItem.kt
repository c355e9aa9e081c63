package com.bradavel.app.ui.screens.details.components

import androidx.compose.runtime.Composable
import com.bradavel.app.data.models.CastMember
import com.bradavel.app.ui.screens.details.TvMovieDetailCastItem

/**
 * One entry of the details screen's cast row; the tile itself is TvMovieDetailCastItem.
 */
@Composable
fun CastItem(cast: CastMember) = TvMovieDetailCastItem(cast)

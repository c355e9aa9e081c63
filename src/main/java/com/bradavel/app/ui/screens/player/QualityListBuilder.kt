/*
 * Builds the lazy list of quality choices for the player, with one row per entry of sortedStreams
 * in the order given. QualityListBuilder is the LazyListScope block and only adds the rows, while
 * QualityItem draws each row as a focusable Surface. A row's colours and border come from two
 * flags: whether the row has focus and whether its variant matches the selected stream. The
 * selected stream, modal visibility, current URL, player and coroutine scope are shared states
 * that are only passed through to SelectQualityAction, which runs when a row is clicked.
 */
package com.bradavel.app.ui.screens.player

import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface

import com.bradavel.app.data.models.StreamVariant

import kotlinx.coroutines.CoroutineScope

internal class QualityListBuilder(
    private val sortedStreams: List<StreamVariant>,
    private val qualityFocusRequester: FocusRequester,
    private val selectedStream: MutableState<StreamVariant?>,
    private val exoPlayer: ExoPlayer,
    private val coroutineScope: CoroutineScope,
    private val isQualityModalVisible: MutableState<Boolean>,
    private val currentUrl: MutableState<String?>
) : (LazyListScope) -> Unit {
  override fun invoke(lazyListScope: LazyListScope) {
    // With key left null, rows are identified by position. State remembered inside a row, such as
    // its interaction source, therefore stays with the index and does not move with the variant if
    // the list is reordered.
    lazyListScope.items(
        count = sortedStreams.size,
        key = null,
        contentType = { null }) { index ->
          QualityItem(
              index = index,
              sortedStreams = sortedStreams,
              qualityFocusRequester = qualityFocusRequester,
              selectedStream = selectedStream,
              exoPlayer = exoPlayer,
              coroutineScope = coroutineScope,
              isQualityModalVisible = isQualityModalVisible,
              currentUrl = currentUrl)
        }
  }
}

@Composable
private fun QualityItem(
    index: Int,
    sortedStreams: List<StreamVariant>,
    qualityFocusRequester: FocusRequester,
    selectedStream: MutableState<StreamVariant?>,
    exoPlayer: ExoPlayer,
    coroutineScope: CoroutineScope,
    isQualityModalVisible: MutableState<Boolean>,
    currentUrl: MutableState<String?>
) {
  // The index comes from the items block, which runs from 0 until sortedStreams.size, so this
  // lookup stays in range as long as the list is the same one used for count.
  val variant = sortedStreams[index]
  val interactionSource = remember { MutableInteractionSource() }
  val isFocused by interactionSource.collectIsFocusedAsState()
  // Both ids must be non-null to match, so a variant without an id is never shown as selected,
  // even when the selected stream also has a null id.
  val isSelected = variant.id != null && variant.id == selectedStream.value?.id
  // A resolution of "720" becomes "720p", and a null resolution shows "Unknown".
  val label = variant.resolution?.let { it + "p" } ?: "Unknown"

  val shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(12.dp))
  val scale = ClickableSurfaceDefaults.scale(focusedScale = 1.05f)
  // Focus wins over selection; the selected variant is tinted red.
  val containerColor =
      when {
        isFocused -> Color.White.copy(alpha = 0.2f)
        !isSelected -> Color.White.copy(alpha = 0.05f)
        else -> Color(0xFFE50914).copy(alpha = 0.2f)
      }
  // The red content colour depends only on selection, so a focused row that is also selected keeps
  // red text over the white focus tint.
  val colors =
      ClickableSurfaceDefaults.colors(
          containerColor = containerColor,
          contentColor = if (isSelected) Color(0xFFE50914) else Color.White)

  // Only the first entry receives the initial focus when the modal opens.
  val modifier =
      Modifier.fillMaxWidth()
          .then(if (index == 0) Modifier.focusRequester(qualityFocusRequester) else Modifier)
          .border(
              width = if (isFocused) 2.dp else 1.dp,
              color =
                  if (isFocused) {
                    Color.White
                  } else if (isSelected) {
                    Color(0xFFE50914).copy(alpha = 0.3f)
                  } else {
                    Color.White.copy(alpha = 0.05f)
                  },
              shape = RoundedCornerShape(12.dp))

  // A new SelectQualityAction is built for this row's variant on each recomposition, and it
  // receives the same shared state holders as every other row.
  Surface(
      onClick =
          SelectQualityAction(
              exoPlayer,
              variant,
              coroutineScope,
              selectedStream,
              isQualityModalVisible,
              currentUrl),
      modifier = modifier,
      shape = shape,
      colors = colors,
      scale = scale,
      interactionSource = interactionSource) {
        QualityOptionContent(isSelected = isSelected, label = label)
      }
}

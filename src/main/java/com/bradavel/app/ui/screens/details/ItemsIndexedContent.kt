/*
 * Draws one selectable row of a favorites-folder picker inside a lazy list, chosen by index from a
 * list of folder names. Each row reads the shared favoritesState during composition to decide
 * whether currentSubject is already in that folder, which drives the row's colors, border and
 * check mark. A click hands the folder name and subject to favoritesViewModel.toggleMovieInList,
 * and the row restyles whenever favoritesState changes.
 */
package com.bradavel.app.ui.screens.details

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.bradavel.app.data.models.Subject
import com.bradavel.app.ui.screens.favorites.FavoritesViewModel

/**
 * Holds inputs shared by every row, so one instance can be invoked per list index.
 */
internal class ItemsIndexedContent(
    private val items: List<String>,
    private val modalFocusRequester: FocusRequester,
    private val favoritesState: State<Map<String, List<Subject>>>,
    private val currentSubject: Subject,
    private val favoritesViewModel: FavoritesViewModel
) {
/**
 * index must lie within items, since items[index] throws otherwise; scope is accepted but unused
 * here.
 */
@Composable
    operator fun invoke(
    scope: LazyItemScope,
    index: Int
) {
        val folderName = items[index]
        // A folder absent from the map yields null, and null == true is false, so it counts as not
        // containing the subject; a folder whose list holds an entry with the same subjectId gives
        // true.
        val isInFolder = favoritesState.value[folderName]?.any { it.subjectId == currentSubject.subjectId } == true
        // The first folder in the list receives the modal's initial focus.
        val focusRequesterForItem = if (index == 0) modalFocusRequester else null
        // Every color choice, focused and unfocused, switches on isInFolder, and focus enlarges
        // the row to 1.05 scale.
        Surface(
            onClick = { favoritesViewModel.toggleMovieInList(folderName, currentSubject) },
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp).then(if (focusRequesterForItem != null) Modifier.focusRequester(focusRequesterForItem) else Modifier).border(
                1.dp,
                if (isInFolder) Color(0xFFE50914).copy(alpha = 0.3f) else Color.White.copy(alpha = 0.05f),
                RoundedCornerShape(12.dp)
            ),
            shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(12.dp)),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = if (isInFolder) Color(0x1AE50914) else Color(0x0DFFFFFF),
                contentColor = if (isInFolder) Color(0xFFE50914) else Color.White,
                focusedContainerColor = if (isInFolder) Color(0x33E50914) else Color(0x1AFFFFFF),
                focusedContentColor = if (isInFolder) Color(0xFFE50914) else Color.White
            ),
            scale = ClickableSurfaceDefaults.scale(focusedScale = 1.05f)
        ) {
            FavoriteFolderItem(isInFolder = isInFolder, folderName = folderName)
        }
    }

    @Composable
    private fun FavoriteFolderItem(isInFolder: Boolean, folderName: String) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the name fill the spare width, pushing the check icon to the row's
            // right end.
            Text(text = folderName, modifier = Modifier.weight(1f))
            if (isInFolder) {
                // A null contentDescription leaves the icon without its own spoken label.
                Icon(imageVector = Icons.Default.Check, contentDescription = null)
            }
        }
    }
}

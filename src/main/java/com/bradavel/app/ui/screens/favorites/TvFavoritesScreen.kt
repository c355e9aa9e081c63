/*
 * Lets the user manage the playlists held by FavoritesViewModel on a TV screen, laid out as one
 * LazyColumn. The first item creates lists, an empty-state item appears when no list has titles,
 * and each list then gets a header with its count, rename and delete controls when it isn't the
 * default, a row of cards and a matching row of Remove buttons. Every action calls a view-model
 * method and the updated map comes back through lists, so the screen itself keeps only the field
 * texts and which list is being renamed.
 */
package com.bradavel.app.ui.screens.favorites

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bradavel.app.ui.components.actionButtonColors

/**
 * Label for the empty-state button that calls onGoHome.
 */
internal val exploreMoviesButtonContent: @Composable (RowScope.() -> Unit) =
    @Composable {
        Text("Explore Movies", fontWeight = FontWeight.Bold)
    }

// Mirrors the view model's rules so the screen can say why a list can't be touched; the view
// model still enforces them.
private const val DEFAULT_LIST = "Default Playlist"
/**
 * Shown in the counter as "n/7"; the cap itself is checked in createList.
 */
private const val MAX_LISTS = 7

/**
 * Every playlist with its titles, plus list management. The view model owns the data and its
 * rules; this screen only forwards what the user typed.
 */
@Composable
fun TvFavoritesScreen(
    viewModel: FavoritesViewModel,
    onMovieSelected: (String, String?, String?, String?) -> Unit,
    onGoHome: () -> Unit
) {
    // Recomposes whenever saveLists publishes a new map, which is how each button below sees the
    // result of its own action.
    val lists by viewModel.lists.collectAsState()
    // Text of the create field, cleared after each submitted name.
    var newListName by remember { mutableStateOf("") }
    // Only one list is renamed at a time; null means no rename field is open.
    var renamingList by remember { mutableStateOf<String?>(null) }
    var renameText by remember { mutableStateOf("") }
    // False when every list is empty, including the fresh case where only the seeded, empty
    // default list exists; the empty-state item is then inserted above the lists.
    val hasTitles = lists.values.any { it.isNotEmpty() }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        // The fixed keys "create" and "empty" cannot clash with list rows, because those are
        // prefixed "list:", so a list named "create" is keyed "list:create".
        item(key = "create") {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                TextField(
                    value = newListName,
                    onValueChange = { newListName = it },
                    modifier = Modifier
                        .width(320.dp)
                        .semantics { contentDescription = "New list name" },
                    placeholder = { Text("New list name", color = Color.White.copy(alpha = 0.3f)) },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = listFieldColors()
                )
                Spacer(Modifier.width(12.dp))
                Button(
                    onClick = {
                        // A blank name is dropped here; taken names and the list cap are left to
                        // the view model.
                        if (newListName.isNotBlank()) {
                            // Trimmed before sending, so "  Road Trip " becomes "Road Trip"; the
                            // view model's duplicate check is an exact, case-sensitive string
                            // match.
                            viewModel.createList(newListName.trim())
                            // Cleared whether or not the view model added the list, for example
                            // when 7 lists already exist.
                            newListName = ""
                        }
                    },
                    colors = actionButtonColors()
                ) {
                    Text("Create List", fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(16.dp))
                // For example "3/7 lists" with the default and two created lists, since the
                // default counts toward the cap.
                Text(
                    text = "${lists.size}/$MAX_LISTS lists",
                    color = Color.White.copy(alpha = 0.4f),
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }

        if (!hasTitles) {
            item(key = "empty") {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "Your lists are empty",
                        color = Color.White,
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = "Save titles from their details page to see them here",
                        color = Color.White.copy(alpha = 0.5f),
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(Modifier.height(16.dp))
                    // Uses the same action-button colours as the rest of the screen, with the
                    // shared label lambda as its content.
                    Button(onClick = onGoHome, colors = actionButtonColors(), content = exploreMoviesButtonContent)
                }
            }
        }

        // Sections follow the map's key order from a copied key list, and each list's titles are
        // read back from the map by name.
        items(lists.keys.toList(), key = { "list:$it" }) { listName ->
            val movies = lists[listName].orEmpty()
            Column(modifier = Modifier.fillMaxWidth()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Only the section whose name equals renamingList shows the field, so opening
                    // a rename on another list closes this one.
                    if (renamingList == listName) {
                        TextField(
                            value = renameText,
                            onValueChange = { renameText = it },
                            modifier = Modifier
                                .width(280.dp)
                                .semantics { contentDescription = "New name for $listName" },
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                            colors = listFieldColors()
                        )
                        Spacer(Modifier.width(12.dp))
                        Button(
                            onClick = {
                                // Blank or taken names are ignored by the view model, which leaves
                                // the list as it was.
                                viewModel.renameList(listName, renameText.trim())
                                renamingList = null
                            },
                            colors = actionButtonColors()
                        ) {
                            Text("Save", fontWeight = FontWeight.Bold)
                        }
                        Spacer(Modifier.width(8.dp))
                        // Cancel only hides the field; renameText is refilled from the list name
                        // the next time Rename is pressed.
                        Button(onClick = { renamingList = null }, colors = actionButtonColors()) {
                            Text("Cancel", fontWeight = FontWeight.Bold)
                        }
                    } else {
                        Text(
                            text = listName,
                            color = Color.White,
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = "(${movies.size})",
                            color = Color.White.copy(alpha = 0.4f),
                            style = MaterialTheme.typography.titleMedium
                        )
                        // The default list is where saves land when no list is named, so it can't
                        // be renamed or deleted.
                        if (listName != DEFAULT_LIST) {
                            Spacer(Modifier.width(16.dp))
                            // Starting a rename seeds the field with the current name, so Save
                            // without edits passes a name that already exists and the view model
                            // leaves the list unchanged.
                            Button(
                                onClick = {
                                    renameText = listName
                                    renamingList = listName
                                },
                                modifier = Modifier.semantics { contentDescription = "Rename $listName" },
                                colors = actionButtonColors()
                            ) {
                                Text("Rename")
                            }
                            Spacer(Modifier.width(8.dp))
                            // Deletes at once with no confirmation, and the list's titles go with
                            // it.
                            Button(
                                onClick = {
                                    viewModel.deleteList(listName)
                                    if (renamingList == listName) renamingList = null
                                },
                                modifier = Modifier.semantics { contentDescription = "Delete $listName" },
                                colors = actionButtonColors()
                            ) {
                                Text("Delete")
                            }
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))
                // A list with no titles shows one line of text instead of the two rows.
                if (movies.isEmpty()) {
                    Text(
                        text = "No titles in this list yet",
                        color = Color.White.copy(alpha = 0.4f),
                        style = MaterialTheme.typography.bodyMedium
                    )
                } else {
                    // Cards come from movieRowContent, which receives onMovieSelected to open a
                    // title.
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        movieRowContent(movies, onMovieSelected)
                    }
                    Spacer(Modifier.height(8.dp))
                    // Same slot width and spacing as the cards above, so each remove button sits
                    // under its title.
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        // The key falls back to the Subject's hashCode when subjectId is null, and
                        // keys must stay unique within this row because Compose rejects
                        // duplicates; the click passes a title already in this list to
                        // toggleMovieInList, which matches it by subjectId and removes it.
                        items(movies, key = { it.subjectId ?: it.hashCode() }) { movie ->
                            Button(
                                onClick = { viewModel.toggleMovieInList(listName, movie) },
                                modifier = Modifier
                                    .width(140.dp)
                                    .semantics { contentDescription = "Remove ${movie.title.orEmpty()} from $listName" },
                                colors = actionButtonColors()
                            ) {
                                Text("Remove", fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shared by the create and rename fields: white text on an 8% white fill in both focus states,
 * with the indicator line hidden.
 */
@Composable
private fun listFieldColors() = TextFieldDefaults.colors(
    focusedTextColor = Color.White,
    unfocusedTextColor = Color.White,
    focusedContainerColor = Color.White.copy(alpha = 0.08f),
    unfocusedContainerColor = Color.White.copy(alpha = 0.08f),
    focusedIndicatorColor = Color.Transparent,
    unfocusedIndicatorColor = Color.Transparent
)

/*
 * Draws a collapsible left sidebar for TV D-pad navigation. It widens from 80dp to 280dp while
 * focus sits anywhere inside it or while forcedExpanded is set, and it swaps the logo, the item
 * labels and the footer text to match. NavigationSidebar creates one FocusRequester per item and
 * hands each NavigationSidebarItem its own requester plus its neighbours' requesters, so up and
 * down presses step between adjacent items. Each item reports its route when clicked and then
 * pushes focus to the right.
 */
package com.bradavel.app.ui.components

import android.view.KeyEvent
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.bradavel.app.R
import com.bradavel.app.ui.models.NavigationItem

@Composable
fun NavigationSidebar(
    items: List<NavigationItem>,
    selectedRoute: String,
    onItemSelected: (String) -> Unit,
    forcedExpanded: Boolean = false,
    modifier: Modifier = Modifier
) {
    // Written only by the onFocusChanged handler on the outer Box, so it mirrors whether the
    // sidebar or any descendant currently holds focus.
    var hasFocus by remember { mutableStateOf(false) }
    // forcedExpanded keeps the wide layout even after focus leaves, for example once a click has
    // moved focus to the content on the right.
    val isExpanded = hasFocus || forcedExpanded
    
    // Animates between the two widths instead of jumping; the animated value feeds the Box's width
    // modifier on every frame.
    val width by animateDpAsState(
        targetValue = if (isExpanded) 280.dp else 80.dp,
        label = "sidebar_width"
    )

    // Use a fixed list of focus requesters to ensure stable D-pad navigation
    val focusRequesters = remember(items.size) {
        // The list is keyed on items.size, so it is rebuilt only when the count changes. Index i
        // always pairs with item i, and replacing the items with a list of the same length keeps
        // the existing requesters.
        List(items.size) { FocusRequester() }
    }
    
    val selectedIndex = remember(selectedRoute, items) { 
        items.indexOfFirst { it.route == selectedRoute }.takeIf { it >= 0 } ?: 0 
    }

    Box(
        modifier = modifier
            .fillMaxHeight()
            .width(width)
            .background(
                if (isExpanded) Color(0xFF1C012C).copy(alpha = 0.98f)
                else Color.Transparent
            )
            .onFocusChanged {
                // hasFocus, unlike isFocused, is also true when a child item is focused. Moving
                // between items therefore keeps the sidebar expanded, and it collapses only when
                // focus leaves the whole subtree.
                hasFocus = it.hasFocus
            },
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .selectableGroup(),
            horizontalAlignment = Alignment.Start
        ) {
            // Logo Section
            Box(
                modifier = Modifier
                    .height(100.dp)
                    .fillMaxWidth()
                    .padding(horizontal = if (isExpanded) 24.dp else 0.dp),
                contentAlignment = if (isExpanded) Alignment.CenterStart else Alignment.Center
            ) {
                // Expanded mode shows the full 42dp-high logo left-aligned inside 24dp padding.
                // Collapsed mode shows a 32dp icon centred in the 80dp column.
                if (isExpanded) {
                    Image(
                        painter = painterResource(id = R.drawable.logo_transparent),
                        contentDescription = "Infinite TV Logo",
                        modifier = Modifier.height(42.dp),
                        contentScale = ContentScale.Fit
                    )
                } else {
                    Image(
                        painter = painterResource(id = R.drawable.icon_nobg),
                        contentDescription = "Infinite TV Icon",
                        modifier = Modifier.size(32.dp),
                        contentScale = ContentScale.Fit
                    )
                }
            }

            // The two spacers together leave a 32dp gap between the logo block and the first item.
            Spacer(modifier = Modifier.height(16.dp))
            Spacer(modifier = Modifier.height(16.dp))

            // Main Navigation Items
            items.forEachIndexed { index, item ->
                val isSelected = selectedRoute == item.route
                // getOrNull gives null for the up neighbour of item 0 and for the down neighbour
                // of the last item. At those two edges no override is set, and Compose's default
                // focus search decides where focus goes. With three items, item 1 gets requesters
                // 0 and 2, and item 2 gets requester 1 and null.
                NavigationSidebarItem(
                    item = item,
                    isSelected = isSelected,
                    isExpanded = isExpanded,
                    onClick = { onItemSelected(item.route) },
                    focusRequester = focusRequesters[index],
                    upFocusRequester = focusRequesters.getOrNull(index - 1),
                    downFocusRequester = focusRequesters.getOrNull(index + 1)
                )
                Spacer(modifier = Modifier.height(8.dp))
            }

            // The weighted spacer takes all the leftover height, which pins the footer to the
            // bottom of the sidebar.
            Spacer(modifier = Modifier.weight(1f))
        
            // Footer Section (Menu Label)
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = if (isExpanded) 24.dp else 0.dp, 
                        end = 0.dp,
                        top = 0.dp, 
                        bottom = 24.dp
                    ),
                contentAlignment = if (isExpanded) Alignment.CenterStart else Alignment.Center
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Icon(
                        imageVector = Icons.Default.Menu,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = Color.White.copy(alpha = 0.3f)
                    )
                    // When collapsed, the footer shows only the dimmed menu icon, centred by the
                    // parent Box's alignment.
                    if (isExpanded) {
                        Spacer(Modifier.width(16.dp))
                        Text(
                            "Menu", 
                            color = Color.White.copy(alpha = 0.3f), 
                            fontWeight = FontWeight.Bold, 
                            style = MaterialTheme.typography.labelLarge
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun NavigationSidebarItem(
    item: NavigationItem,
    isSelected: Boolean,
    isExpanded: Boolean,
    onClick: () -> Unit,
    focusRequester: FocusRequester,
    upFocusRequester: FocusRequester?,
    downFocusRequester: FocusRequester?
) {
    // Used after a click to move focus out of the item toward whatever focusable lies to its
    // right.
    val focusManager = LocalFocusManager.current
    
    // Create a shared interaction source to reliably track focus for styling
    val interactionSource = remember { MutableInteractionSource() }
    // The same interactionSource is passed to the Surface, so this flag follows the Surface's own
    // focus state. The Surface colours only its container, so the icon and text colours have to be
    // switched from this flag.
    val isFocused by interactionSource.collectIsFocusedAsState()

    // The click first reports the route, then moves focus right. If a focusable target exists
    // there, the sidebar loses focus and collapses unless forcedExpanded is set. The key handler
    // below consumes only the key-down of D-pad left; the matching key-up still propagates.
    Surface(
        onClick = {
            onClick()
            focusManager.moveFocus(FocusDirection.Right)
        },
        modifier = Modifier
            .focusRequester(focusRequester)
            .onPreviewKeyEvent {
                // Consume D-pad LEFT presses so focus cannot leave the sidebar to the left
                it.nativeKeyEvent.action == KeyEvent.ACTION_DOWN && 
                it.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_LEFT
            }
            .focusProperties {
                // Up and down overrides apply only when a neighbour exists; the other directions
                // keep the default focus search.
                upFocusRequester?.let { up = it }
                downFocusRequester?.let { down = it }
            }
            .fillMaxWidth()
            .padding(horizontal = 12.dp),
        shape = ClickableSurfaceDefaults.shape(MaterialTheme.shapes.medium),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Color.Transparent,
            focusedContainerColor = Color.White, 
            pressedContainerColor = Color.White.copy(alpha = 0.8f)
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.05f),
        interactionSource = interactionSource
    ) {
        // When collapsed, the Row centres its lone icon inside the narrow column. When expanded,
        // the icon and title start at the left edge.
        Row(
            modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 12.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = if (isExpanded) Arrangement.Start else Arrangement.Center
        ) {
            Icon(
                imageVector = item.icon,
                contentDescription = item.title,
                modifier = Modifier.size(28.dp),
                tint = when {
                    // Branch order makes focus win over selection. A focused item turns black on
                    // the white container whether or not it is selected. A selected but unfocused
                    // item stays white, and every other item is grey.
                    isFocused -> Color.Black  // Ensure 100% contrast on white background
                    isSelected -> Color.White // Selected but not focused
                    else -> Color(0xFF8E8E8E) // Neither selected nor focused
                }
            )
            // The title and its 20dp spacer exist only in the wide layout. maxLines = 1 keeps long
            // titles on one line so item heights stay uniform.
            if (isExpanded) {
                Spacer(modifier = Modifier.width(20.dp))
                Text(
                    text = item.title,
                    color = when {
                        // Follows the same precedence as the icon tint so the icon and the title
                        // always change colour together.
                        isFocused -> Color.Black // Ensure 100% contrast on white background
                        isSelected -> Color.White
                        else -> Color(0xFF8E8E8E)
                    },
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium
                )
            }
        }
    }
}

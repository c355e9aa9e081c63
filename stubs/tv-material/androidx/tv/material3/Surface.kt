// Replacement for the members of androidx.tv:tv-material (material3) that the app calls; that
// artifact is not served by the registry. It hands on to androidx.compose.material3 and
// foundation, and keeps what the callers ask of it: the container and content colours, scale,
// border and glow follow the focus (and press) of the given interactionSource, and the content
// slots have the scopes the callers use (BoxScope for Surface, RowScope for Button).
package androidx.tv.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

class Border(val border: BorderStroke, val inset: Dp = 0.dp, val shape: Shape? = null) {
    companion object {
        val None = Border(BorderStroke(0.dp, Color.Transparent))
    }
}

class Glow(val elevationColor: Color, val elevation: Dp) {
    companion object {
        val None = Glow(Color.Transparent, 0.dp)
    }
}

class ClickableSurfaceShape(val shape: Shape, val focusedShape: Shape, val pressedShape: Shape)

/**
 * Six colours only: tv-material's class also holds disabled colours, so here a disabled Surface
 * looks the same as an enabled one.
 */
class ClickableSurfaceColors(
    val containerColor: Color,
    val contentColor: Color,
    val focusedContainerColor: Color,
    val focusedContentColor: Color,
    val pressedContainerColor: Color,
    val pressedContentColor: Color,
)

class ClickableSurfaceScale(val scale: Float, val focusedScale: Float, val pressedScale: Float)

class ClickableSurfaceBorder(val border: Border, val focusedBorder: Border, val pressedBorder: Border)

class ClickableSurfaceGlow(val glow: Glow, val focusedGlow: Glow, val pressedGlow: Glow)

object ClickableSurfaceDefaults {
    /**
     * A fixed 8dp rounded shape by default, where tv-material takes its default from the theme's
     * shapes.
     */
    fun shape(
        shape: Shape = RoundedCornerShape(8.dp),
        focusedShape: Shape = shape,
        pressedShape: Shape = shape,
    ) = ClickableSurfaceShape(shape, focusedShape, pressedShape)

    // Unfocused content is light on the app's dark screens; focus inverts it, so text stays
    // readable when a caller sets only the unfocused colours.
    fun colors(
        containerColor: Color = Color.Transparent,
        contentColor: Color = Color.White,
        focusedContainerColor: Color = Color.White,
        focusedContentColor: Color = Color.Black,
        pressedContainerColor: Color = focusedContainerColor,
        pressedContentColor: Color = focusedContentColor,
    ) = ClickableSurfaceColors(
        containerColor, contentColor, focusedContainerColor, focusedContentColor,
        pressedContainerColor, pressedContentColor,
    )

    fun scale(scale: Float = 1f, focusedScale: Float = 1.1f, pressedScale: Float = scale) =
        ClickableSurfaceScale(scale, focusedScale, pressedScale)

    fun border(border: Border = Border.None, focusedBorder: Border = border, pressedBorder: Border = focusedBorder) =
        ClickableSurfaceBorder(border, focusedBorder, pressedBorder)

    fun glow(glow: Glow = Glow.None, focusedGlow: Glow = glow, pressedGlow: Glow = glow) =
        ClickableSurfaceGlow(glow, focusedGlow, pressedGlow)
}

/**
 * Takes no onLongClick or tonalElevation, both of which tv-material's clickable Surface accepts.
 */
@Composable
fun Surface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: ClickableSurfaceShape = ClickableSurfaceDefaults.shape(),
    colors: ClickableSurfaceColors = ClickableSurfaceDefaults.colors(),
    scale: ClickableSurfaceScale = ClickableSurfaceDefaults.scale(),
    border: ClickableSurfaceBorder = ClickableSurfaceDefaults.border(),
    glow: ClickableSurfaceGlow = ClickableSurfaceDefaults.glow(),
    interactionSource: MutableInteractionSource? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    val pressed by source.collectIsPressedAsState()
    val currentShape = when { pressed -> shape.pressedShape; focused -> shape.focusedShape; else -> shape.shape }
    val container = when { pressed -> colors.pressedContainerColor; focused -> colors.focusedContainerColor; else -> colors.containerColor }
    val contentColor = when { pressed -> colors.pressedContentColor; focused -> colors.focusedContentColor; else -> colors.contentColor }
    val currentScale = when { pressed -> scale.pressedScale; focused -> scale.focusedScale; else -> scale.scale }
    val currentBorder = when { pressed -> border.pressedBorder; focused -> border.focusedBorder; else -> border.border }
    val currentGlow = when { pressed -> glow.pressedGlow; focused -> glow.focusedGlow; else -> glow.glow }
    Box(
        modifier = modifier
            .graphicsLayer { scaleX = currentScale; scaleY = currentScale }
            .shadow(currentGlow.elevation, currentShape, ambientColor = currentGlow.elevationColor, spotColor = currentGlow.elevationColor)
            .clip(currentShape)
            .background(container, currentShape)
            .border(currentBorder.border, currentBorder.shape ?: currentShape)
            .clickable(interactionSource = source, indication = null, enabled = enabled, role = Role.Button, onClick = onClick),
        propagateMinConstraints = true,
    ) {
        // Provides androidx.compose.material3's LocalContentColor, not tv-material's own
        // LocalContentColor, so content that reads the tv-material one does not see this colour.
        CompositionLocalProvider(LocalContentColor provides contentColor) {
            content()
        }
    }
}

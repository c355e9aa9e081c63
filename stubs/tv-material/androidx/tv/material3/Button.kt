// Replacement for tv-material's Button and ButtonDefaults (see Surface.kt): a Surface whose
// content is a row.
package androidx.tv.material3

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

class ButtonShape(val shape: Shape, val focusedShape: Shape, val pressedShape: Shape)

class ButtonColors(
    val containerColor: Color,
    val contentColor: Color,
    val focusedContainerColor: Color,
    val focusedContentColor: Color,
    val pressedContainerColor: Color,
    val pressedContentColor: Color,
)

class ButtonScale(val scale: Float, val focusedScale: Float, val pressedScale: Float)

object ButtonDefaults {
    val ContentPadding = PaddingValues(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 10.dp)

    fun shape(shape: Shape = CircleShape, focusedShape: Shape = shape, pressedShape: Shape = shape) =
        ButtonShape(shape, focusedShape, pressedShape)

    /**
     * Fixed colours here, where tv-material's defaults come from the MaterialTheme colour scheme;
     * there are no disabled colours, so a disabled button keeps these.
     */
    fun colors(
        containerColor: Color = Color.White.copy(alpha = 0.1f),
        contentColor: Color = Color.White,
        focusedContainerColor: Color = Color.White,
        focusedContentColor: Color = Color.Black,
        pressedContainerColor: Color = focusedContainerColor,
        pressedContentColor: Color = focusedContentColor,
    ) = ButtonColors(
        containerColor, contentColor, focusedContainerColor, focusedContentColor,
        pressedContainerColor, pressedContentColor,
    )

    fun scale(scale: Float = 1f, focusedScale: Float = 1.1f, pressedScale: Float = scale) =
        ButtonScale(scale, focusedScale, pressedScale)
}

@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    scale: ButtonScale = ButtonDefaults.scale(),
    shape: ButtonShape = ButtonDefaults.shape(),
    colors: ButtonColors = ButtonDefaults.colors(),
    interactionSource: MutableInteractionSource? = null,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    content: @Composable RowScope.() -> Unit,
) {
    // No border or glow is handed on, so the Surface defaults of none always apply; tv-material's
    // Button takes both as parameters.
    Surface(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = ClickableSurfaceShape(shape.shape, shape.focusedShape, shape.pressedShape),
        colors = ClickableSurfaceColors(
            colors.containerColor, colors.contentColor, colors.focusedContainerColor,
            colors.focusedContentColor, colors.pressedContainerColor, colors.pressedContentColor,
        ),
        scale = ClickableSurfaceScale(scale.scale, scale.focusedScale, scale.pressedScale),
        interactionSource = interactionSource,
    ) {
        Row(
            modifier = Modifier.padding(contentPadding),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
    }
}

/*
 * Wraps Compose Material content in the app theme by choosing one of three color palettes from two
 * flags and passing it to MaterialTheme together with the Typography from Type.kt and the imported
 * Shapes. Callers pass their UI as the content lambda, and the palette is chosen again on each
 * recomposition from the current flag values.
 */
package tech.wellera.shieldingtester.android.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.norrito.analytics.ui.theme.Shapes

private val DarkColorPalette = darkColors(
    primary = WindowBackground_black_blue,
    primaryVariant = BlackBackground,
    secondary = MainColorBlue,
    background = BlackBackground,
    onSurface = White50,
)

private val LightColorPalette = lightColors(
    primary = Color.White,
    primaryVariant = GrayLight,
    secondary = MainColorBlue,
    background = WhiteBackground,
    onSurface = Gray50,

)

/**
 * Identical to DarkColorPalette except for background, so express screens get a different backdrop
 * only in dark mode.
 */
private val DarkColorPaletteExpress = darkColors(
    primary = WindowBackground_black_blue,
    primaryVariant = BlackBackground,
    secondary = MainColorBlue,
    background = BlackBackgroundExpress,
    onSurface = White50,
)

@Composable
fun ShieldTestTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    isExpressTest: Boolean = false,
    content: @Composable () -> Unit
) {
    // The express flag only matters in dark mode, so darkTheme=false with isExpressTest=true still
    // yields LightColorPalette. darkTheme defaults to the system setting, so a stored preference
    // only takes effect if callers pass it.
    val colors = if (darkTheme) {
        if (isExpressTest) DarkColorPaletteExpress else DarkColorPalette
    } else {
        LightColorPalette
    }

    MaterialTheme(
        colors = colors,
        typography = Typography,
        shapes = Shapes,
        content = content
    )
}

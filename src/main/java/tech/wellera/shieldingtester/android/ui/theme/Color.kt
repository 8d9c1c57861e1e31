/*
 * Packed 0xAARRGGBB color constants with full alpha, kept as public top-level values so the theme
 * palettes in Theme.kt and any other code in the module can import them by name.
 */
package tech.wellera.shieldingtester.android.ui.theme

import androidx.compose.ui.graphics.Color

val Action100 = Color(0xFF3AB0D1)
val MainColorBlue = Color(0xFF07BAED)
val WindowBackground_black_blue = Color(0xFF30444E)
val Gray = Color(0xFF979797)
val GrayLight = Color(0xFFF4F4F4)
val Dark = Color(0xFF474747)
val BlackBackground = Color(0xFF303030)
val BlackBackgroundExpress = Color(0xFF141519)
val WhiteBackground = Color(0xFFF6F6F6)
/**
 * CellColor, WifiColor, BlColor and MicColor each have a matching Second* value below, so add both
 * when introducing another channel color.
 */
val CellColor = Color(0xFF4BC275)
val WifiColor = Color(0xFFFF9A3E)
val BlColor = Color(0xFF448CF8)
val MicColor = Color(0xFFE23434)
val SecondCellColor = Color(0xFF83D19E)
val SecondWifiColor = Color(0xFFFFCC5A)
val SecondBlColor = Color(0xFFA4C8FF)
val SecondMicColor = Color(0xFFFF8787)
val MainRed = Color(0xFFEB5757)

/**
 * Gray50 and White50 serve as onSurface in the light and dark palettes of Theme.kt.
 */
val Gray50 = Color(0xFF606060)
val White50 = Color(0xFFF6F6F6)

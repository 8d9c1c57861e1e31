/*
 * Declares the bundled font families and the Material Typography that ShieldTestTheme installs.
 */
package tech.wellera.shieldingtester.android.ui.theme

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import tech.wellera.shieldingtester.android.R

/**
 * Each Font maps one bundled resource to a weight, and Compose picks the entry closest to a
 * TextStyle's weight, so unlisted weights fall back to a neighbour.
 */
val MonserratFont = FontFamily(
    Font(R.font.montserrat_light, weight = FontWeight.Light, style = FontStyle.Normal),
    Font(R.font.montserrat,weight = FontWeight.Normal, style = FontStyle.Normal),
    Font(R.font.montserrat_medium, weight = FontWeight.Medium, style = FontStyle.Normal),
    Font(R.font.montserrat_semibold, weight = FontWeight.SemiBold, style = FontStyle.Normal),
    Font(R.font.montserrat_bold, weight = FontWeight.Bold, style = FontStyle.Normal)
)
/**
 * Holds a single Normal-weight face.
 */
val RobotoFont = FontFamily(
    Font(R.font.roboto, weight = FontWeight.Normal, style = FontStyle.Normal)
)

/**
 * Only body1 is overridden, so every other Material text style keeps its defaults and does not use
 * MonserratFont unless it sets it itself.
 */
val Typography = Typography(
    body1 = TextStyle(
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        fontFamily = MonserratFont,
    ))

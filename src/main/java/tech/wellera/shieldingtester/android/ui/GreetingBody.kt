/*
 * Draws the screen body as a composable function object that takes the host's PaddingValues. When
 * the shared flag is true, a header is overlaid at the top. The header's left row leads to the
 * measurements screen through GreetingNavigateToMeasurements, and its right-aligned help text and
 * help icon both call the fragment's help-center navigation. The fragment's Rendering content is
 * always drawn afterwards, whatever the flag, with the same connection state passed on.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tech.wellera.shieldingtester.android.R

internal class GreetingBody(
    private val isHideBottomBar: State<Boolean>,
    private val fragment: FragmentExpressTest,
    private val connectionStateFlow: State<ConnectionState>
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(values: PaddingValues) {

        // Reading State.value inside the composable subscribes it, so flipping the flag recomposes
        // and shows or removes the header.
        if (isHideBottomBar.value) {
            // Both rows are children of this Box, so they stack at the top rather than lining up
            // one after another.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        top = 12.dp,
                        start = 8.dp,
                        end = 8.dp
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                    modifier = Modifier.clickable(
                        onClick = GreetingNavigateToMeasurements(fragment)
                    ),
                ) {
                    // Tinting with onSurface makes the icon follow the current theme's colours.
                    Image(
                        painter = painterResource(R.drawable.arrows),
                        contentDescription = null,
                        modifier = Modifier.padding(start = 16.dp, end = 6.dp),
                        colorFilter = ColorFilter.tint(MaterialTheme.colors.onSurface)
                    )
                    // requireContext throws if the fragment is no longer attached, so this
                    // composable must only run while it is attached.
                    fragment.SText(
                        fragment.requireContext().getString(R.string.express_switch_to_full),
                        color = Color.Gray,
                        fontSize = 16.sp
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weighted Spacer takes all the free width, which pushes the help text and
                    // icon to the right edge even though this row overlaps the left row.
                    Spacer(Modifier.weight(1f))
                    fragment.SText(
                        fragment.getString(R.string.help),
                        color = Color.Gray,
                        fontSize = 13.sp,
                        modifier = Modifier.clickable(onClick = GreetingHelpTextClick(fragment))
                    )
                    // The icon and the text use separate handler classes that currently do the
                    // same thing, so either one can change without affecting the other.
                    Image(
                        painter = painterResource(R.drawable.ic_measurment_fr_help_center),
                        contentDescription = fragment.getString(R.string.help),
                        modifier = Modifier
                            .padding(horizontal = 12.dp)
                            .clickable(onClick = GreetingHelpIconClick(fragment)),
                        colorFilter = ColorFilter.tint(MaterialTheme.colors.onSurface)
                    )
                }
            }
        }
        // Applying the incoming padding keeps the rendered content clear of the space the host
        // reserves around the body.
        fragment.Rendering(
            modifier = Modifier
                .padding(values),
            connectionState = connectionStateFlow
        )
    }
}

/*
 * Wraps the measurements screen in a Material Scaffold and passes the Scaffold's inner padding to
 * measurements.Rendering, so the content clears the bottom bar.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

class MeasurementsGreetingContent(
    private val isHideBottomBar: State<Boolean?>,
    private val measurements: FragmentMeasurements
) {
    @Composable
    operator fun invoke() {
        Scaffold(
            bottomBar = {
                if (isHideBottomBar.value == true) {
                    // The bar shows only when the flag is exactly true; false and null both leave
                    // the slot empty.
                    measurements.BottomNavigationBar()
                }
            },
            content = { paddingValues ->
                measurements.Rendering(Modifier.padding(paddingValues))
            }
        )
    }
}

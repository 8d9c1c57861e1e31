/*
 * Bottom-bar slot that draws the fragment's navigation bar only while the shared flag is true, and
 * recomposes when the flag changes.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class GreetingBottomBar(
    private val isHideBottomBar: State<Boolean>,
    private val fragment: FragmentExpressTest
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (isHideBottomBar.value) {
            fragment.BottomNavigationBar()
        }
    }
}

/*
 * Lays out the express-test greeting screen as a Scaffold whose bottom bar and body are built from
 * the same hide flag and test.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

class ExpressTestGreetingContent(
    val isHideBottomBar: State<Boolean>,
    val test: FragmentExpressTest,
    val connectionStateFlow: State<ConnectionState>,
) {
    @Composable
    operator fun invoke() {
        // The body also gets the connection state and the Scaffold's content padding.
        Scaffold(
            bottomBar = { GreetingBottomBar(isHideBottomBar, test)() },
            content = { GreetingBody(isHideBottomBar, test, connectionStateFlow)(it) },
        )
    }
}

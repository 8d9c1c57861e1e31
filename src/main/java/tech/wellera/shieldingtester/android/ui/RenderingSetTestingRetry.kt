/*
 * Puts the test's view model connection state into TESTING, exactly as RenderingSetTesting does.
 */
package tech.wellera.shieldingtester.android.ui

class RenderingSetTestingRetry(val test:FragmentExpressTest) {
    suspend operator fun invoke() {
        test.apiViewModel.setConnectionState(
            ConnectionState.TESTING
        )
    }
}

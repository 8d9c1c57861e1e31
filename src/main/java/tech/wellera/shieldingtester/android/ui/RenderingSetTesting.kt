/*
 * Puts the test's view model connection state into TESTING; call it from a coroutine.
 */
package tech.wellera.shieldingtester.android.ui

class RenderingSetTesting(val test:FragmentExpressTest){

    suspend operator fun invoke() {
        test.apiViewModel.setConnectionState(
            ConnectionState.TESTING
        )
    }

}

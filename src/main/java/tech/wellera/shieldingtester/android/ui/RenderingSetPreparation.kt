/*
 * Puts the test's view model connection state into PREPARATION; call it from a coroutine.
 */
package tech.wellera.shieldingtester.android.ui

class RenderingSetPreparation(val test:FragmentExpressTest){

    suspend operator fun invoke(){
        test.apiViewModel.setConnectionState(ConnectionState.PREPARATION)
    }

}

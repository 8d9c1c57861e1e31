/*
 * Job completion callback that hides the progress dialog whatever the outcome, ignoring the
 * throwable whether null or not.
 */
package tech.wellera.shieldingtester.android.ui

internal class ResetPasswordRequestCompletion(
    private val autentification: FragmentAutentification
) : (Throwable?) -> Unit {
    override fun invoke(throwable: Throwable?) {
        autentification.setProgressDialog(false)
    }
}

/*
 * Wraps a function so that invoking this object just runs the wrapped action.
 */
package tech.wellera.shieldingtester.android.ui

internal class FragmentSettingsCreateActionRowAction(
    private val action: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        action()
    }
}

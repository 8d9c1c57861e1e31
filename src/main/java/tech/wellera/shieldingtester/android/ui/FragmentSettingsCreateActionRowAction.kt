package tech.wellera.shieldingtester.android.ui

import kotlin.jvm.internal.Lambda

/**
 * Zero-argument callback that runs the wrapped action each time it is invoked, with no guard
 * against repeats.
 */
internal class FragmentSettingsCreateActionRowAction(
    private val action: () -> Unit,
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        action()
    }
}

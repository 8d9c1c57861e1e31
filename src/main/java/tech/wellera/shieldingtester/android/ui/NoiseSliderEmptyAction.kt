/*
 * Shared no-op () -> Unit callback that ignores every invocation.
 */
package tech.wellera.shieldingtester.android.ui

object NoiseSliderEmptyAction : () -> Unit {
    override fun invoke() {
    }
}

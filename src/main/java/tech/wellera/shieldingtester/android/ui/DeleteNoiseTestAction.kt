/*
 * Deletes the current test through the view model, matching it by end time, and then runs the
 * optional deleteAction callback if one was given.
 */
package tech.wellera.shieldingtester.android.ui

import tech.wellera.shieldingtester.android.data.FormattedTestModel

internal class DeleteNoiseTestAction(val compose: BaseFragmentCompose, val currentTest: FormattedTestModel, val deleteAction: (() -> Unit)?) : () ->
Unit {
    override fun invoke() {
        compose.viewModelBase.deleteTestByEndTime(
            currentTest.endTime
        )
        if (deleteAction != null) {
            deleteAction()
        }
    }
}

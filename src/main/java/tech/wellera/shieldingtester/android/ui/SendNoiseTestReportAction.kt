/*
 * Opens a SEND result dialog on the fragment for the current test, converted by
 * Utils.toDataBaseFormat, with an empty trailing callback. This matches the send entry in
 * DropDownMenuItems except that the menu is not closed.
 */
package tech.wellera.shieldingtester.android.ui

import tech.wellera.shieldingtester.android.data.FormattedTestModel
import tech.wellera.shieldingtester.android.utils.Utils

internal class SendNoiseTestReportAction(
    val compose: BaseFragmentCompose,
    val currentTest: FormattedTestModel
) : () ->
Unit {
    override fun invoke() {
        compose.showResultDialog(
            BaseFragmentCompose.Companion.TypesOfResultDialog.SEND,
            with(Utils) { currentTest.toDataBaseFormat() }
        ) {}
    }
}

/*
 * Builds the entries of a test's dropdown menu. The send entry is always drawn, and the delete
 * entry is drawn only when deleteAction is non-null. Each click first sets the shared showMenu
 * state to false so the menu closes, then acts on currentTest through the fragment passed as
 * compose.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import tech.wellera.shieldingtester.android.R
import tech.wellera.shieldingtester.android.data.FormattedTestModel
import tech.wellera.shieldingtester.android.utils.Utils

internal class DropDownMenuItems(val deleteAction: (()-> Unit)?, val compose: BaseFragmentCompose, val currentTest: FormattedTestModel, val showMenu: MutableState<Boolean>) :
    @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        DropdownMenuItem(modifier = Modifier.padding(16.dp),
            onClick = {
                showMenu.value = false
                compose.showResultDialog(BaseFragmentCompose.Companion.TypesOfResultDialog.SEND, with(Utils) { currentTest.toDataBaseFormat() }){}
            }, enabled = true) {
            Row(horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top) {
                Image(painterResource(R.drawable.ic_send_report_white),
                    contentDescription = null)
                compose.SText(
                    compose.getString(R.string.send_resiults), Modifier.padding(start = 14.dp)
                )
            }
        }
        // The test is deleted by its end time before deleteAction runs, the same order
        // DeleteNoiseTestAction uses. Because the property is a val, the null check also
        // smart-casts deleteAction, so it can be invoked without a safe call.
        if (deleteAction != null)
        DropdownMenuItem(modifier = Modifier.padding(16.dp),
            onClick = {
                showMenu.value = false
                compose.viewModelBase.deleteTestByEndTime(currentTest.endTime)
                deleteAction.invoke()
            }, enabled = true) {
            Row(horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top) {
                Image(painterResource(R.drawable.ic_results_delete),
                    contentDescription = null)
                compose.SText(
                    compose.getString(R.string.delete_test), Modifier.padding(start = 14.dp)
                )
            }
        }
    }
}

/*
 * Draws one bottom navigation entry per page in items, as the row content of a Compose bottom
 * navigation bar. The fragment passed as compose supplies the selected index, the dark-theme
 * check, the strings and the nav controller.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import tech.wellera.shieldingtester.android.utils.Constants

internal class BottomNavigationItems(
    val items: Array<BaseFragmentBottomNav.Pages>,
    val compose: BaseFragmentCompose
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The array index is the selection key. An entry is highlighted only when it equals
        // compose.selectedItem. The same index travels under Constants.NUMBER_OF_ITEM with the
        // page's navActionId when the entry is clicked.
        items.forEachIndexed { index, screen ->
            rowScope.BottomNavigationItem(
                selected = compose.selectedItem == index,
                unselectedContentColor = if (compose.isDarkTheme()) Color.White else Color.Black,
                selectedContentColor = Color(0xFF63CAE7),
                onClick = {
                    compose.findNavController().navigate(
                        screen.navActionId,
                        bundleOf(
                            Constants.NUMBER_OF_ITEM to index
                        )
                    )
                },
                icon = { Icon(painterResource(id = screen.iconId), null) },
                label = { Text(compose.getString(screen.title)) }
            )
        }
    }
}

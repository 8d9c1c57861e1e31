package tech.wellera.shieldingtester.android.ui

import androidx.annotation.StringRes
import tech.wellera.shieldingtester.android.R

/**
 * Represents connection states.
 *
 * @property label Resource ID of the text to display according to the state.
 */
enum class ConnectionState(@StringRes val label: Int) {
    /**
     * Each state carries its label's string resource ID, so adding a state needs a matching string
     * resource.
     */
    PREPARATION(R.string.express_preparation),
    TESTING(R.string.express_testing),
    BLOCKED(R.string.express_connection_blocked)
}

/*
 * Renders a themed Compose scaffold whose bottom navigation bar can be switched on and off, and
 * provides helpers that open web pages in an external viewer. Greeting reads the dark-theme
 * setting from sp, colors the system bars through SettingSystemStatusBar, then wraps a Scaffold in
 * ShieldTestTheme. The bar is shown only while viewModelBase.isVisibleBottomNavigationBar holds
 * true. Pages pairs each destination's title string, icon drawable and global navigation action
 * id.
 */
package tech.wellera.shieldingtester.android.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.graphics.Color
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import tech.wellera.shieldingtester.android.R
import tech.wellera.shieldingtester.android.ui.theme.ShieldTestTheme
import tech.wellera.shieldingtester.android.ui.theme.BlackBackground
import tech.wellera.shieldingtester.android.ui.theme.BlackBackgroundExpress
import tech.wellera.shieldingtester.android.utils.Constants

open class BaseFragmentBottomNav : BaseFragmentCompose() {

    /**
     * iconId defaults to 0, but every entry below sets its own drawable.
     */
    enum class Pages(val title: Int, val iconId: Int = 0, val navActionId: Int) {
        TESTS(
            title = R.string.nav_tests,
            iconId = R.drawable.ic_bottom_naw_tests,
            navActionId = R.id.action_global_fragmentExpressTest
        ),
        HISTORY(
            title = R.string.nav_history,
            iconId = R.drawable.ic_bottom_naw_history,
            navActionId = R.id.action_global_fragmentHistory
        ),
        SHOP(
            title = R.string.nav_shop,
            iconId = R.drawable.ic_bottom_naw_shop,
            navActionId = R.id.action_global_fragmentShop
        ),
        SETTINGS(
            title = R.string.nav_settings,
            iconId = R.drawable.ic_bottom_naw_settings,
            navActionId = R.id.action_global_fragmentSettings
        ),
    }


    @Composable
    override fun Greeting() {
        // Before the LiveData emits, the state is null, and the "== true" check below treats null
        // like false, so the bar stays hidden.
        val intBottomBar = viewModelBase.isVisibleBottomNavigationBar.observeAsState()
        // Defaults to dark when the key is absent; a plain preference read is not observed by
        // Compose, so a changed setting shows only on the next recomposition.
        val isDarkThemeSelected = sp.getBoolean(Constants.SETTING_IS_DARK_THEME, true)

        SettingSystemStatusBar(isDarkThemeSelected)

        ShieldTestTheme(darkTheme = isDarkThemeSelected) {
            Scaffold(
                bottomBar = {
                    if(intBottomBar.value == true) {
                        BottomNavigationBar()
                    }
                },
                content = BaseFragmentBottomNavSlots.emptyContent
            )
        }
    }

    @Composable
    fun SettingSystemStatusBar(isDarkThemeSelected: Boolean) {
        val systemUiController = rememberSystemUiController()
        if (isDarkThemeSelected) {
            systemUiController.setSystemBarsColor(getBlackColor())
        } else {
            systemUiController.setSystemBarsColor(Color.White)
        }
        // Light bars get dark icons and dark bars get light icons, so the status icons stay
        // readable against either background.
        systemUiController.statusBarDarkContentEnabled = !isDarkThemeSelected
    }

    fun goToHelpCenter(){
        // The address comes from a string resource, so it can vary by locale or build.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getText(R.string.instructions_url).toString()))
        startActivity(intent)
    }

    fun goToPrivacyPolicy() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/app_policy"))
        startActivity(intent)
    }

    // Express test screens use their own dark background
    private fun getBlackColor(): Color{
        // Matches on the runtime class name, so any subclass whose name contains
        // "FragmentExpressTest" gets the express background, and renaming such a class silently
        // switches it to BlackBackground.
        return if(this@BaseFragmentBottomNav.javaClass.name.contains("FragmentExpressTest")){
            BlackBackgroundExpress
        } else{
            BlackBackground
        }
    }
}

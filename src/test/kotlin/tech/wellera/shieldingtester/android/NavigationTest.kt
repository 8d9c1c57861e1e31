/*
 * Tests how the user moves between screens. The first test covers the tutorial pager: Next, swipes
 * both ways, and Start, which stores tutorial_complete. The others check that back keeps the user
 * on the express test, that each bottom-navigation item opens its page with that item selected,
 * and that the shop asks for a connection offline. The shop's WebView is not a Compose node, so
 * webView() finds it by walking the activity's view tree.
 */
package tech.wellera.shieldingtester.android

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.core.content.edit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import tech.wellera.shieldingtester.android.ui.FragmentExpressTest
import tech.wellera.shieldingtester.android.ui.FragmentHistory
import tech.wellera.shieldingtester.android.ui.FragmentSettings
import tech.wellera.shieldingtester.android.ui.FragmentShop

class NavigationTest : AppTest() {
    /**
     * A step label is the tutorial_step text, a space and the step number.
     */
    private fun step(n: Int) = text(R.string.tutorial_step) + " $n"

    @Test
    fun theTutorialMovesWithNextAndSwipesAndStartEndsIt() {
        launch()
        waitForText(step(1))
        click(text(R.string.tutorial_next))
        waitForText(step(2))
        // Each swipe moves 200 px across the node's centre. Swiping left goes forward a step and
        // swiping right goes back one.
        compose.onNodeWithText(step(2)).performTouchInput { swipeLeft(centerX + 100f, centerX - 100f) }
        waitForText(step(3))
        compose.onNodeWithText(step(3)).performTouchInput { swipeRight(centerX - 100f, centerX + 100f) }
        waitForText(step(2))
        // Swiping back reaches the first step.
        compose.onNodeWithText(step(2)).performTouchInput { swipeRight(centerX - 100f, centerX + 100f) }
        waitForText(step(1))
        // Four Next presses from step 1 reach step 5, the last, where Start appears.
        repeat(4) { click(text(R.string.tutorial_next)) }
        waitForText(step(5))
        click(text(R.string.tutorial_start))
        waitForText(text(R.string.express_preparation))
        assertTrue(prefs.getBoolean("tutorial_complete", false))
    }

    @Test
    fun withTheTutorialDoneTheExpressTestOpensAndBackStaysThere() {
        prefs.edit { putBoolean("tutorial_complete", true) }
        launch()
        waitForText(text(R.string.express_preparation))
        // Back on the express test is absorbed: the same fragment stays, still in preparation.
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor { screen() is FragmentExpressTest }
        assertTrue(shows(text(R.string.express_preparation)))
    }

    @Test
    fun theBottomNavigationOpensEachPageWithItsItemSelected() {
        prefs.edit { putBoolean("tutorial_complete", true) }
        launch()
        waitForText(text(R.string.express_preparation))
        click(text(R.string.nav_history))
        waitFor { screen() is FragmentHistory }
        waitForText(text(R.string.history_need_to_login))
        // The first node with the item's text is checked for the selected state.
        compose.onAllNodesWithText(text(R.string.nav_history))[0].assertIsSelected()

        click(text(R.string.nav_settings))
        waitFor { screen() is FragmentSettings }
        compose.onAllNodesWithText(text(R.string.nav_settings))[0].assertIsSelected()

        click(text(R.string.nav_shop))
        waitFor { screen() is FragmentShop }
        compose.onAllNodesWithText(text(R.string.nav_shop))[0].assertIsSelected()
        // The WebView may be attached after the fragment shows, so the test waits for it before
        // reading its URL.
        waitFor { webView() != null }
        assertEquals("https://shop.example/store", shadowOf(webView()).lastLoadedUrl.trim())

        click(text(R.string.nav_tests))
        waitForText(text(R.string.express_preparation))
    }

    @Test
    fun theShopAsksForAConnectionWhenOfflineAndRefreshChecksAgain() {
        prefs.edit { putBoolean("tutorial_complete", true) }
        launch()
        waitForText(text(R.string.express_preparation))
        shadowOf(connectivity).setDefaultNetworkActive(false)
        click(text(R.string.nav_shop))
        // Offline, the shop shows a message containing this phrase. After the network comes back,
        // refresh must load the WebView.
        waitForText("internet connection")
        shadowOf(connectivity).setDefaultNetworkActive(true)
        clickRefresh()
        waitFor { webView() != null }
    }

    /** The refresh icon is the one clickable node without a text. */
    private fun clickRefresh() {
        compose.onAllNodes(hasClickAction()).filterToOne(hasText("", substring = true).not())
            .performSemanticsAction(SemanticsActions.OnClick)
    }

    private fun webView(): WebView? {
        var found: WebView? = null
        // A depth-first walk over the views. found keeps the last WebView met.
        fun find(view: View) {
            if (view is WebView) found = view
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))
        }
        // onActivity runs the walk on the main thread before returning, so found is set when it is
        // read.
        scenario!!.onActivity { find(it.window.decorView) }
        return found
    }
}

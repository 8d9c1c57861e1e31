package tech.wellera.shieldingtester.android

import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun firstStartShowsTheTutorialThenTheExpressTest() {
        launch()
        waitForText(text(R.string.tutorial_step) + " 1")
        click(text(R.string.tutorial_skip))
        waitForText(text(R.string.express_preparation))
        assertTrue(prefs.getBoolean("tutorial_complete", false))
    }
}

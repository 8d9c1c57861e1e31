package tech.wellera.shieldingtester.android

import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.core.content.edit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tech.wellera.shieldingtester.android.ui.FragmentAutentification
import tech.wellera.shieldingtester.android.ui.FragmentConfirmationCode
import tech.wellera.shieldingtester.android.ui.FragmentMeasurements

class AuthTest : AppTest() {
    private val mail = "user${System.nanoTime()}@example.com"

    @Before
    fun tutorialDone() = prefs.edit { putBoolean("tutorial_complete", true) }

    /** Opens the login (or, with the register link, the registration) form from the settings. */
    private fun openForm(link: Int) {
        launch()
        waitForText(text(R.string.express_preparation))
        click(text(R.string.nav_settings))
        waitForText(text(link))
        click(text(link))
        waitFor { screen() is FragmentAutentification }
    }

    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction())[index]

    private fun button(label: Int) = compose.onAllNodesWithText(text(label))[0]

    /** The message of the error dialog, once it shows. */
    private fun errorMessage(): String {
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.error_description) != null }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.error_description).text.toString()
    }

    private fun typeCode(code: String) {
        code.forEachIndexed { i, digit -> field(i).performTextInput(digit.toString()) }
    }

    @Test
    fun loginIsEnabledForAValidMailAndPasswordAndSignsIn() {
        Backend.account(mail)
        openForm(R.string.general_login)
        field(0).performTextInput("not-a-mail")
        field(1).performTextInput("secret1")
        button(R.string.general_login).assertIsNotEnabled()
        field(0).performTextInput("")
        field(0).performSemanticsAction(SemanticsActions.SetText) { it(androidx.compose.ui.text.AnnotatedString(mail)) }
        button(R.string.general_login).assertIsEnabled()
        field(1).performSemanticsAction(SemanticsActions.SetText) { it(androidx.compose.ui.text.AnnotatedString("12345")) }
        button(R.string.general_login).assertIsNotEnabled()
        field(1).performSemanticsAction(SemanticsActions.SetText) { it(androidx.compose.ui.text.AnnotatedString("secret1")) }
        click(text(R.string.general_login))
        waitFor { screen() is FragmentMeasurements }
        assertTrue(prefs.getString("refresh_token", "")!!.startsWith("Bearer "))
        scenario!!.onActivity { assertEquals(mail, it.getUser()!!.mail) }
    }

    @Test
    fun aWrongPasswordShowsTheErrorAndAnInactiveAccountGoesToTheCode() {
        Backend.account(mail)
        openForm(R.string.general_login)
        field(0).performTextInput(mail)
        field(1).performTextInput("wrong-password")
        click(text(R.string.general_login))
        assertEquals("Wrong mail or password", errorMessage())
        ShadowDialog.getLatestDialog().dismiss()

        val inactive = "inactive$mail"
        Backend.account(inactive, activated = false)
        field(0).performSemanticsAction(SemanticsActions.SetText) { it(androidx.compose.ui.text.AnnotatedString(inactive)) }
        field(1).performSemanticsAction(SemanticsActions.SetText) { it(androidx.compose.ui.text.AnnotatedString("secret1")) }
        click(text(R.string.general_login))
        waitFor { screen() is FragmentConfirmationCode }
        assertEquals("Your account is not activated, please, complete verification", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aShortPasswordWarnsOnLeavingTheFieldAndTheEyeShowsIt() {
        openForm(R.string.general_login)
        field(1).performTextInput("abc")
        field(0).performSemanticsAction(SemanticsActions.RequestFocus)
        runFor(200)
        assertEquals("Password must contain more than 6 symbols", ShadowToast.getTextOfLatestToast())
        compose.onAllNodesWithContentDescription(text(R.string.show_password))[0]
            .performSemanticsAction(SemanticsActions.OnClick)
        runFor(200)
        assertTrue(compose.onAllNodesWithContentDescription(text(R.string.hide_password)).fetchSemanticsNodes().isNotEmpty())
    }
}

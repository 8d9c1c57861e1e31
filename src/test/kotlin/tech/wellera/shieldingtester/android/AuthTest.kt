/*
 * Drives login, registration, code confirmation, password reset and Google sign-in through the
 * real screens, against the backend that AppTest points the app at. Accounts are created straight
 * in the backend with Backend.account before a form opens. Fields are found by their position
 * among the nodes that accept text. Each test then checks what the screens show, which dialogs or
 * toasts appeared, and which calls and codes reached the backend.
 */
package tech.wellera.shieldingtester.android

import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.AnnotatedString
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
    /**
     * A nanoTime suffix gives each test a mail address no earlier test has registered in the
     * shared backend process.
     */
    private val mail = "user${System.nanoTime()}@example.com"

    /**
     * Marked done before each test, so openForm can wait for the express_preparation text straight
     * after launch.
     */
    @Before
    fun tutorialDone() = prefs.edit { putBoolean("tutorial_complete", true) }

    /** Opens the login (or, with the register link, the registration) form from the settings. */
    private fun openForm(link: Int) {
        launch()
        waitForText(text(R.string.express_preparation))
        click(text(R.string.nav_settings))
        waitForText(text(link))
        click(text(link))
        // Each click is followed by a wait, because navigation only finishes once the looper and
        // clocks have moved on.
        waitFor { screen() is FragmentAutentification }
    }

    /**
     * The index follows the order of text-input nodes on the screen: 0 is the mail and 1 the
     * password in the forms, and one per digit box on the code screen.
     */
    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction())[index]

    /**
     * Replaces the field's whole text through SetText, where performTextInput adds to what is
     * already there.
     */
    private fun type(index: Int, value: String) =
        field(index).performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString(value)) }

    private fun button(label: Int) = compose.onAllNodesWithText(text(label))[0]

    /** The message of the error dialog, once it shows. */
    private fun errorMessage(): String {
        // The dialog only appears after the backend answers, so this waits until a dialog holding
        // the error view exists.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.error_description) != null }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.error_description).text.toString()
    }

    private fun typeCode(code: String) {
        // Digit i goes into field i, so a four-digit code fills the first four fields.
        code.forEachIndexed { i, digit -> field(i).performTextInput(digit.toString()) }
    }

    @Test
    fun loginIsEnabledForAValidMailAndPasswordAndSignsIn() {
        Backend.account(mail)
        openForm(R.string.general_login)
        // A mail without the right form keeps the button disabled even with a valid password.
        field(0).performTextInput("not-a-mail")
        field(1).performTextInput("secret1")
        button(R.string.general_login).assertIsNotEnabled()
        type(0, mail)
        button(R.string.general_login).assertIsEnabled()
        // Five characters is too short, so the button turns disabled again.
        type(1, "12345")
        button(R.string.general_login).assertIsNotEnabled()
        type(1, "secret1")
        click(text(R.string.general_login))
        waitFor { screen() is FragmentMeasurements }
        // After sign-in, the refresh token is kept in preferences with the Bearer prefix.
        assertTrue(prefs.getString("refresh_token", "")!!.startsWith("Bearer "))
        scenario!!.onActivity { assertEquals(mail, it.getUser()!!.mail) }
    }

    @Test
    fun aWrongPasswordShowsTheErrorAndAnInactiveAccountGoesToTheCode() {
        Backend.account(mail)
        openForm(R.string.general_login)
        // Leaving and coming back leaves one error collector, so the error shows once.
        repeat(2) { scenario!!.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED) }
        field(0).performTextInput(mail)
        field(1).performTextInput("wrong-password")
        click(text(R.string.general_login))
        assertEquals("Wrong mail or password", errorMessage())
        runFor(500)
        // Exactly one error dialog is still showing after the lifecycle was cycled twice.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing && it.findViewById<TextView>(R.id.error_description) != null })
        ShadowDialog.getLatestDialog().dismiss()

        val inactive = "inactive$mail"
        // activated = false stops after registration, so the account never gets its code verified.
        Backend.account(inactive, activated = false)
        type(0, inactive)
        type(1, "secret1")
        click(text(R.string.general_login))
        waitFor { screen() is FragmentConfirmationCode }
        assertEquals("Your account is not activated, please, complete verification", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun registrationNeedsThePrivacyBoxAndTheMailedCodeSignsIn() {
        openForm(R.string.general_register)
        type(0, mail)
        type(1, "secret1")
        button(R.string.general_register).assertIsNotEnabled()
        // The first toggleable node is the privacy box; the register button turns enabled only
        // once it is ticked.
        compose.onAllNodes(isToggleable())[0].performSemanticsAction(SemanticsActions.OnClick)
        button(R.string.general_register).assertIsEnabled()
        click(text(R.string.general_register))
        waitFor { screen() is FragmentConfirmationCode }
        waitForText(mail)
        waitFor { Backend.code(mail) != null }
        // A first digit typed wrong and then corrected still sends the whole code.
        val code = Backend.code(mail)!!
        // The first digit is made wrong on purpose: a code starting with 1 gets 2, any other gets
        // 1. A code of 4821 is typed as 1821, and the next line then types 4 into the first field.
        typeCode((if (code[0] == '1') '2' else '1') + code.drop(1))
        field(0).performTextInput(code.take(1))
        click(text(R.string.general_confirm))
        waitFor { screen() is FragmentMeasurements }
        scenario!!.onActivity { assertEquals("ACTIVATED", it.getUser()!!.status) }
    }

    @Test
    fun aWrongCodeIsRefusedAndResendMailsANewOne() {
        openForm(R.string.general_register)
        type(0, mail)
        type(1, "secret1")
        compose.onAllNodes(isToggleable())[0].performSemanticsAction(SemanticsActions.OnClick)
        click(text(R.string.general_register))
        waitFor { screen() is FragmentConfirmationCode }
        waitFor { Backend.code(mail) != null }
        val first = Backend.code(mail)!!
        // Always differs from the mailed code: 2222 when the mailed code is 1111, otherwise 1111.
        typeCode(if (first == "1111") "2222" else "1111")
        click(text(R.string.general_confirm))
        assertEquals("Wrong verification code", errorMessage())
        assertTrue(screen() is FragmentConfirmationCode)

        // Counting the registration calls before resending lets the wait tell a new call apart
        // from the original registration.
        val registrations = Backend.calls.count { it == "/users/registration" }
        click(text(R.string.resend_code))
        waitFor { Backend.calls.count { it == "/users/registration" } > registrations }
        assertEquals("Code has ben resend to $mail ", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun forgottenPasswordsAreResetWithTheMailedCode() {
        Backend.account(mail)
        openForm(R.string.general_login)
        click(text(R.string.forgot_password))
        waitForText(text(R.string.reset_passw))
        button(R.string.general_ok).assertIsNotEnabled()
        type(0, mail)
        click(text(R.string.general_ok))
        waitFor { screen() is FragmentConfirmationCode }
        waitFor { Backend.calls.contains("/users/reset/password") }
        Thread.sleep(200)
        typeCode(Backend.code(mail)!!)
        click(text(R.string.general_reset))
        waitFor { screen() is FragmentAutentification }
        waitForText(text(R.string.new_passw))
        // Field 1 is the new password field on the form the reset leads back to.
        type(1, "newsecret")
        click(text(R.string.general_ok))
        waitFor { screen() is FragmentMeasurements }
        // Logging in with the new password straight against the backend shows that the reset was
        // stored there.
        assertEquals(200, Backend.call("POST", "users/login", """{"mail":"$mail","password":"newsecret"}""").first)
    }

    @Test
    fun googleSignInStartsWithTheModesRequestCodeAndItsResultSignsIn() {
        Backend.account(mail)
        openForm(R.string.general_login)
        compose.onAllNodesWithContentDescription("google sign in")[0].performSemanticsAction(SemanticsActions.OnClick)
        var requestCode = 0
        scenario!!.onActivity { requestCode = shadowOf(it).nextStartedActivityForResult.requestCode }
        // The sign-in button must have started an activity for a result with a positive request
        // code.
        assertTrue(requestCode > 0)
        // The result is handed back with request code 1 on the login form; the registration test
        // below uses 2.
        scenario!!.onActivity { screen().onActivityResult(1, Activity.RESULT_OK, googleResult()) }
        waitFor { screen() is FragmentMeasurements }
        scenario!!.onActivity { assertEquals(mail, it.getUser()!!.mail) }
    }

    @Test
    fun googleRegistrationCreatesTheAccountAndAsksForItsCode() {
        openForm(R.string.general_register)
        scenario!!.onActivity { screen().onActivityResult(2, Activity.RESULT_OK, googleResult()) }
        waitFor { screen() is FragmentConfirmationCode }
        waitForText(mail)
        assertTrue(Backend.calls.contains("/users/google/reg") && Backend.code(mail) != null)
    }

    /** What Google's sign-in hands back: an account whose ID token's payload carries the e-mail. */
    private fun googleResult(): Intent {
        // URL-safe Base64 without line breaks, in the form a JWT payload segment takes, sits
        // between two dot-separated segments.
        val payload = Base64.encodeToString("""{"email":"$mail"}""".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        val account = GoogleSignInAccount.zaa("1", "header.$payload.signature", mail, null, null, null, null, 0L, "1", emptySet<Scope>())
        // The result intent carries the account and a success status under these extras.
        return Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
    }

    @Test
    fun aShortPasswordWarnsOnLeavingTheFieldAndTheEyeShowsIt() {
        openForm(R.string.general_login)
        field(1).performTextInput("abc")
        // Moving focus to the mail field makes the screen check the password it just left; runFor
        // gives the toast time to post.
        field(0).performSemanticsAction(SemanticsActions.RequestFocus)
        runFor(200)
        assertEquals("Password must contain more than 6 symbols", ShadowToast.getTextOfLatestToast())
        // Tapping the eye icon must switch its description from show_password to hide_password.
        compose.onAllNodesWithContentDescription(text(R.string.show_password))[0]
            .performSemanticsAction(SemanticsActions.OnClick)
        runFor(200)
        assertTrue(compose.onAllNodesWithContentDescription(text(R.string.hide_password)).fetchSemanticsNodes().isNotEmpty())
    }
}

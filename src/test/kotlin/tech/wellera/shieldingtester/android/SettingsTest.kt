package tech.wellera.shieldingtester.android

import android.app.Activity
import android.app.AlertDialog as FrameworkDialog
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performSemanticsAction
import androidx.core.content.edit
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tech.wellera.shieldingtester.android.ui.FragmentSettings

class SettingsTest : AppTest() {
    /**
     * A new mail for each test instance, so the backend account starts empty.
     */
    private val mail = "user${System.nanoTime()}@example.com"

    @Before
    fun tutorialDone() = prefs.edit { putBoolean("tutorial_complete", true) }

    private fun openSettings(role: String? = null, signedIn: Boolean = true) {
        launch()
        waitForText(text(R.string.express_preparation))
        if (signedIn) signIn(mail, role)
        click(text(R.string.nav_settings))
        waitFor { screen() is FragmentSettings }
        waitForText(text(R.string.dark_mode))
    }

    private fun settings() = screen() as FragmentSettings

    /**
     * Toggles follow screen order, as the switch test uses them: 0 dark mode, 1 Bluetooth, 2
     * Wi-Fi, 3 cell.
     */
    private fun switch(index: Int) = compose.onAllNodes(isToggleable())[index].performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun signedOutTheSettingsOfferLoginAndTheFreePlan() {
        prefs.edit { putString("test_countnull", """{"count":2}""") }
        openSettings(signedIn = false)
        assertTrue(shows(text(R.string.general_login)) && shows(text(R.string.general_register)))
        assertTrue(shows(text(R.string.free_ver)))
        // Two of the three anonymous tests used, shown as 2/3.
        assertTrue(shows("${text(R.string.tests_per_month)} 2/3"))
    }

    @Test
    fun signedInTheAccountCanBeDeletedAfterConfirming() {
        openSettings()
        // A new account has used none of its 30 tests.
        assertTrue(shows(mail) && shows("${text(R.string.tests_per_month)} 0/30"))
        click(text(R.string.delete_account))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(FrameworkDialog.BUTTON_POSITIVE).performClick()
        // The toast names the mail of the removed account.
        waitFor { ShadowToast.getTextOfLatestToast() == "Your account $mail was removed" }
        waitForText(text(R.string.general_login))
        assertNull(prefs.getString("user_sp", null))
        // After deletion the backend refuses the old login with 401.
        assertEquals(401, Backend.call("POST", "users/login", """{"mail":"$mail","password":"secret1"}""").first)
    }

    @Test
    fun logOutForgetsTheUserAndToken() {
        openSettings()
        click(text(R.string.log_out))
        waitForText(text(R.string.general_register))
        assertNull(prefs.getString("user_sp", null))
        assertNull(prefs.getString("refresh_token", null))
    }

    @Test
    fun switchesPersistTheLastSensorStaysOnAndDarkModeIsStored() {
        openSettings()
        switch(0)
        // Gives the preference write time to land before it is read.
        runFor(200)
        assertFalse(prefs.getBoolean("isDarkTheme", true))
        assertFalse(settings().isDarkTheme())
        switch(1)
        switch(2)
        runFor(200)
        // With Bluetooth and Wi-Fi off, the cell is the only sensor left on.
        assertFalse(prefs.getBoolean("isBluetoothAvailable", true) || prefs.getBoolean("isWifiAvailable", true))
        switch(3)
        runFor(200)
        // Switching off the last sensor is refused with a warning, and the cell stays on.
        assertTrue(prefs.getBoolean("isCellAvailable", true))
        assertEquals(text(R.string.setting_switch_warning), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun helpAndPrivacyOpenTheirPages() {
        openSettings(signedIn = false)
        click(text(R.string.help_center))
        assertEquals(text(R.string.instructions_url), shadowOf(context as Application).nextStartedActivity.dataString)
        click(text(R.string.setting_privacy_policy))
        assertEquals(Intent.ACTION_VIEW, shadowOf(context as Application).nextStartedActivity.action)
    }

    @Test
    fun thePickedAvatarIsStoredAndShown() {
        openSettings()
        compose.onAllNodesWithContentDescription("avatar")[0].performSemanticsAction(SemanticsActions.OnClick)
        val image = File(context.cacheDir, "avatar.png")
        // A real 8×8 PNG in the cache, so the picked file can be decoded.
        image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        scenario!!.onActivity {
            val pick = shadowOf(it).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.action)
            // Answers the document picker with the file, as if the user had picked it.
            shadowOf(it).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        }
        // The avatar is stored under "avatar" followed by the mail, so each account keeps its own.
        assertEquals(Uri.fromFile(image).toString(), prefs.getString("avatar$mail", null))
    }

    @Test
    fun billingAnswersUnpaidAndAPurchaseOrAReconciledSubscriptionChangesTheRole() {
        openSettings()
        waitForText(text(R.string.buy_pro_ver))
        click(text(R.string.buy_pro_ver))
        // The purchase flow returns no paid result here, so the role stays USER.
        runFor(1_000)
        assertEquals("USER", role())
        // Only the test's own call reports a purchase.
        settings().onProductPurchased("shieldingtest_month_subscribe", null)
        waitFor { role() == "BUSINESS_USER" }
        waitFor { ShadowToast.getTextOfLatestToast() == text(R.string.status_pro) }

        // Settings opened again: billing knows no subscription, so the business role is taken back.
        click(text(R.string.nav_tests))
        click(text(R.string.nav_settings))
        waitFor { role() == "USER" }
    }

    private fun role(): String? {
        var role: String? = null
        // Read on the activity and passed out through a local variable. It is null when no user is
        // signed in.
        scenario!!.onActivity { role = it.getUser()?.role }
        return role
    }
}

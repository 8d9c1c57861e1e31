/*
 * Draws the sign-in and registration screen as one scrollable Compose column and passes each user
 * action to a small handler or action object. GreetingContent keeps no state of its own. The
 * email, password, checkbox, visibility and auth-mode values live in MutableState holders supplied
 * by the caller, so the handlers and this composable share them, and reading .value here makes the
 * screen recompose when they change. The current authMode shapes the layout: registration adds the
 * consent checkboxes and uses tighter spacing, while login shows a forgot-password link instead of
 * the sign-in prompt.
 */
package tech.wellera.shieldingtester.android.ui

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import tech.wellera.shieldingtester.android.R
import tech.wellera.shieldingtester.android.ui.views.CheckBoxRegistrationView

/**
 * Bundles the screen's shared state holders with the fragment, context and Google client so that
 * invoke() needs no parameters. confirmationCode may be null and is only handed to
 * AuthSubmitAction. autorizationMode is only handed to GoogleSignInAction.
 */
internal class GreetingContent(private val authMode: MutableState<FragmentAutentification.AuthMode>,
                                private val fragment: FragmentAutentification,
                                private val emailTextFieldValue: MutableState<TextFieldValue>,
                                private val password: MutableState<String>,
                                private val privacyPolicyCheckBoxChecked: MutableState<Boolean>,
                                private val marketingCheckBoxChecked: MutableState<Boolean>,
                                private val context: Context,
                                private val passwordVisible: MutableState<Boolean>,
                                private val confirmationCode: String?,
                                private val googleSignInClient: GoogleSignInClient,
                                private val autorizationMode: Int) {

    /**
     * Declared as an operator so a caller can write GreetingContent(...)() inside its own
     * composable. Every handler object below is built again on each recomposition, around the same
     * state holders.
     */
    @Composable
    operator fun invoke() {

        // verticalScroll keeps the lower fields, checkboxes and buttons reachable on short screens
        // or when the keyboard covers part of the view.
        Column(modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.background)
            .verticalScroll(rememberScrollState()), horizontalAlignment = Alignment.CenterHorizontally) {

            // Without the full-width Row, the column's centre alignment would pull the back arrow
            // to the middle. The Row lets the arrow's start padding place it at the left edge.
            Row(Modifier.fillMaxWidth()) {
                Image(
                    painter = painterResource(id = R.drawable.ic_back_arrow_white),
                    colorFilter = ColorFilter.tint(
                        MaterialTheme.colors.onSurface
                    ),
                    contentDescription = fragment.getString(R.string.general_back),
                    modifier = Modifier.padding(start = 20.dp, top = 20.dp)
                        .clickable(onClick = PopBackStackAction(fragment))
                )
            }

            // Registration uses a smaller top gap (27.dp against 60.dp) to offset the extra height
            // of the checkbox block shown further down.
            Image(painter = painterResource(id = R.drawable.ic_temp_avatar),
                modifier = Modifier.padding(top = if(authMode.value == FragmentAutentification.AuthMode.REGISTRATION) 27.dp else 60.dp),
                alignment = Alignment.Center,
                contentDescription = "avatar")

            // The heading's string resource comes from the current authMode, so switching modes
            // also switches the title.
            Text(text = fragment.getString(authMode.value.titleInputScreen), modifier = Modifier.padding(top = 24.dp), color = MaterialTheme.colors.onSurface, fontSize = 24.sp, fontWeight = FontWeight.Medium)

            // The field is controlled. It shows only what emailTextFieldValue holds, and each edit
            // reaches EmailChangeHandler with that state. Using TextFieldValue rather than String
            // also carries the cursor and selection through recompositions.
            TextField(
                value = emailTextFieldValue.value,
                onValueChange = EmailChangeHandler(emailTextFieldValue),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 40.dp,
                        end = 40.dp,
                        top = if(authMode.value == FragmentAutentification.AuthMode.REGISTRATION) 24.dp else 40.dp),
                readOnly = false,
                colors = TextFieldDefaults.textFieldColors(
                    textColor = MaterialTheme.colors.onSurface,
                    disabledTextColor = Color.Gray,
                    cursorColor = MaterialTheme.colors.secondary,
                    unfocusedIndicatorColor = Color.Transparent,
                ),
                placeholder = { EmailLabel(fragment)() },
                shape = RoundedCornerShape(4.dp))

            // The transformation is picked again on every recomposition. Flipping passwordVisible,
            // which the trailing icon button receives, swaps between masked and plain text without
            // rebuilding the field.
            val passwordVisualTransformation =
                if (passwordVisible.value) VisualTransformation.None
                else PasswordVisualTransformation()

            // Focus gains and losses go to PasswordFocusHandler along with the context and the
            // password state. singleLine together with KeyboardType.Password keeps the entry to
            // one line with a password keyboard.
            TextField(
                value = password.value,
                onValueChange = PasswordChangeHandler(password),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 40.dp, end = 40.dp, top = 16.dp)
                    .onFocusChanged(PasswordFocusHandler(context, password)),
                readOnly = false,
                colors = TextFieldDefaults.textFieldColors(
                    textColor = MaterialTheme.colors.onSurface,
                    disabledTextColor = Color.Gray,
                    cursorColor = MaterialTheme.colors.secondary,
                    unfocusedIndicatorColor = Color.Transparent,
                ),
                placeholder = { PasswordLabel(fragment)() },
                trailingIcon = { PasswordVisibilityButton(fragment,passwordVisible)() },
                visualTransformation = passwordVisualTransformation,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                shape = RoundedCornerShape(4.dp),
                singleLine = true)

            // The checkbox view gets each state twice: as the value it displays and wrapped in a
            // listener that receives changes.
            if (authMode.value == FragmentAutentification.AuthMode.REGISTRATION){
                CheckBoxRegistrationView(
                    privacyPolicyCheckBoxChecked = PrivacyPolicyCheckedListener(privacyPolicyCheckBoxChecked),
                    marketingCheckBoxChecked = MarketingCheckedListener(marketingCheckBoxChecked),
                    privacyPolicyCheckBoxState = privacyPolicyCheckBoxChecked,
                    marketingCheckBoxState = marketingCheckBoxChecked,
                    context = context)
            }

            // The button is enabled only when three things hold: fragment.isValidEmail accepts the
            // email text, the password has at least six characters, and the privacy box is ticked
            // in registration mode. For example, "abc12" (length 5) keeps the button disabled,
            // while "abc123" with a valid email enables it in login mode even if the privacy box
            // is unticked.
            Button(
                onClick = AuthSubmitAction(fragment, authMode, confirmationCode, emailTextFieldValue, password),
                modifier = Modifier.padding(top = 30.dp),
                enabled = fragment.isValidEmail(emailTextFieldValue.value.text) &&
                        password.value.length > 5 &&
                        (privacyPolicyCheckBoxChecked.value ||
                                authMode.value != FragmentAutentification.AuthMode.REGISTRATION),
                colors = ButtonDefaults.buttonColors(
                        backgroundColor = MaterialTheme.colors.secondary,
                disabledBackgroundColor = Color.Gray),
                content = {
                    ConfirmButtonLabel(fragment, authMode)(this)
                })
            // Login mode offers "forgot password". Every other mode instead offers a link that
            // switches authMode to login through LoginModeAction.
            if (authMode.value == FragmentAutentification.AuthMode.LOGIN) {
                Text(text = fragment.getString(R.string.forgot_password), modifier = Modifier
                    .padding(top = 24.dp)
                    .clickable(onClick = ResetPasswordAction(fragment)), color = MaterialTheme.colors.secondary)
            } else {
                Row(modifier = Modifier.padding(top = 24.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(text = fragment.getString(R.string.has_account), color = Color.Gray, fontSize = 12.sp)
                    // The clickable modifier comes before padding, so the 4.dp start gap is part
                    // of the tappable area.
                    Text(text = fragment.getString(R.string.sign_in), modifier = Modifier.clickable(onClick = LoginModeAction(authMode))
                        .padding(start = 4.dp), color = MaterialTheme.colors.secondary, fontSize = 15.sp)
                }
            }
            // Like the avatar, this separator sits closer to the content in registration mode
            // (30.dp against 58.dp).
            Row(Modifier
                .fillMaxWidth()
                .padding(top = if(authMode.value == FragmentAutentification.AuthMode.REGISTRATION) 30.dp else 58.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                Image(painter = painterResource(id = R.drawable.login_screen_gray_line),contentDescription = null)
                Text(text = fragment.getString(R.string.or_continue_with), color = Color.Gray, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 14.dp))
                Image(painter = painterResource(id = R.drawable.login_screen_gray_line),contentDescription = null)
            }
            // The Google icon appears in every mode. A tap starts GoogleSignInAction with the
            // shared client and autorizationMode, independent of the email and password fields.
            Image(painter = painterResource(id = R.drawable.google_icon),modifier = Modifier
                .padding(top = 24.dp)
                .clickable(onClick = GoogleSignInAction(fragment, googleSignInClient, autorizationMode)),
                contentDescription = "google sign in")
        }
    }
}

/*
 * Shows a four-digit code confirmation screen for either registration or password reset, taking
 * the email, password and mode from the fragment arguments. Greeting resolves these inputs and
 * hands them to ConfirmRegisterCodeScreen, which lays out the header, the digit fields from
 * SMSTextFields, a resend link and a submit button. SMSTextFields keeps each digit in a snapshot
 * list and writes the joined code into the fragment's confirmationCode field. The submit button
 * copies that code into sendConfirmationCode and sends it through ApiViewModel. Results come back
 * as flows read during composition: a token opens the measurements screen, a confirmed reset
 * returns to authentication, and callError turns the field borders red.
 */
package tech.wellera.shieldingtester.android.ui

import android.text.TextUtils
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import tech.wellera.shieldingtester.android.MainActivity
import tech.wellera.shieldingtester.android.R
import tech.wellera.shieldingtester.android.ui.FragmentAutentification.AuthMode
import tech.wellera.shieldingtester.android.ui.theme.ShieldTestTheme
import tech.wellera.shieldingtester.android.utils.Constants
import tech.wellera.shieldingtester.android.viewModel.ApiViewModel

class FragmentConfirmationCode : BaseFragmentCompose() {

    /**
     * Resolved by Koin on first access. Every API call and every result flow observed below goes
     * through this one instance.
     */
    private val apiViewModel: ApiViewModel by viewModel()

    /**
     * A plain property, not Compose state, so writing it never triggers recomposition. Every field
     * edit clears it, and it holds the joined digits only after an edit leaves all fields filled.
     * For example, with fields 1, 2 and 3 filled, typing 7 in the last field gives "1237".
     */
    var confirmationCode = ""

    @Composable
    override fun Greeting() {
        // The email comes from the arguments first, then from the user held by MainActivity, and
        // otherwise is an empty string shown under the title. The cast requires the host activity
        // to be MainActivity.
        val email = arguments?.getString(Constants.EMAIL_USER) ?: (activity as MainActivity).getUser()?.mail ?: ""
        val pass = arguments?.getString(Constants.PASSW_USER)
        // Bundle.getInt returns 0 for a missing key, so the register default applies only when the
        // fragment has no arguments at all.
        val authMode = arguments?.getInt(Constants.AUTH_MODE) ?: Constants.AUTH_MODE_REGISTER

        ConfirmRegisterCodeScreen(email, authMode, pass)
    }

    /**
     * A copy of confirmationCode taken when the submit button is pressed. It is this copy that
     * gets forwarded once the reset is confirmed, because any later edit clears confirmationCode.
     */
    var sendConfirmationCode = ""

    @Composable
    fun ConfirmRegisterCodeScreen(email: String, authMode: Int, passw: String?) {
        // The mode is converted once and remembered. It then picks the title, the button text, the
        // resend call and the submit call for the life of this composition.
        val authModeState = remember { mutableStateOf(AuthMode.getValueByAuthMode(authMode)) }

        // Read during composition, with null as the starting value. Once the flow holds a token,
        // every composition that sees it parses the JWT through MainActivity and navigates to the
        // measurements screen.
        apiViewModel.isValidVerificationCode.collectAsState(null).value?.let { jwtToken ->
            (activity as MainActivity).parseJWT(jwtToken)
            findNavController().navigate(R.id.action_global_fragmentMesurements)
        }

        // A non-null user means the reset code was accepted. The navigation carries the reset
        // mode, the code captured at submit time and the user's mail back to the authentication
        // screen.
        apiViewModel.passwordResetConfirmed.collectAsState(null).value?.let { user ->
            findNavController().navigate(
                R.id.action_fragmentConfirmationCode_to_fragmentAutentification,
                bundleOf(
                    Constants.AUTH_MODE to AuthMode.RESET_PASSWORD.authModeCode,
                    Constants.CONFIRMATION_CODE to sendConfirmationCode,
                    Constants.EMAIL_USER to user.mail
                )
            )
        }

        ShieldTestTheme(darkTheme = isDarkTheme()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colors.background),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_back_arrow_white),
                        contentDescription = getString(R.string.general_back),
                        modifier = Modifier
                            .padding(start = 40.dp, top = 40.dp)
                            .clickable {
                                findNavController().popBackStack()
                            },
                        colorFilter = ColorFilter.tint(MaterialTheme.colors.onSurface)
                    )
                }
                Text(
                    text = getString(authModeState.value.titleConfirmScreen),
                    modifier = Modifier
                        .padding(top = 88.dp),
                    color = MaterialTheme.colors.onSurface,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = getString(R.string.code_has_been_send_to),
                    modifier = Modifier
                        .padding(top = 14.dp)
                        .align(Alignment.CenterHorizontally),
                    color = Color.Gray
                )
                Text(
                    text = email,
                    modifier = Modifier
                        .padding(top = 2.dp)
                        .align(Alignment.CenterHorizontally),
                    color = Color.Gray

                )

                // The callback only empties confirmationCode, so a full code never survives an
                // edit; SMSTextFields rebuilds it once all fields hold a digit again.
                SMSTextFields(
                    modifier = Modifier
                        .padding(top = 46.dp),
                    smsCodeLength = 4,
                    actionValueChange = {
                        confirmationCode = ""
                    }
                )
                Text(
                    text = getString(R.string.resend_code),
                    modifier = Modifier
                        .padding(top = 34.dp)
                        .clickable {
                            lifecycleScope
                                .launch {
                                    Toast
                                        .makeText(
                                            context,
                                            "Code has ben resend to $email ",
                                            Toast.LENGTH_SHORT
                                        )
                                        .show()
                                    // A reset code is requested again through the reset call; a
                                    // registration code only when a password was passed in.
                                    if (authModeState.value == AuthMode.RESET_PASSWORD) {
                                        apiViewModel.resetPassword(email)
                                    } else passw?.let {
                                        apiViewModel.getRegistrationCode(
                                            mail = email,
                                            password = passw
                                        )
                                    }
                                }
                        },
                    color = MaterialTheme.colors.secondary
                )

                Button(
                    onClick = {
                        lifecycleScope
                            .launch {
                                // Copied before the call so that the reset navigation above
                                // forwards exactly the code that was submitted.
                                sendConfirmationCode = confirmationCode
                                // The dialog is hidden by invokeOnCompletion, which runs when the
                                // coroutine ends for any reason, including failure or
                                // cancellation.
                                setProgressDialog(true)
                                // Reset mode checks the code through the password verification
                                // call; every other mode is treated as registration verification.
                                when (authModeState.value) {
                                    AuthMode.RESET_PASSWORD -> {
                                        apiViewModel.sendPasswordVerificationCode(
                                            email,
                                            confirmationCode
                                        )
                                    }
                                    else -> {
                                        apiViewModel.sendVerificationCode(email, confirmationCode)
                                    }
                                }
                            }
                            .invokeOnCompletion {
                                setProgressDialog(false)
                            }
                    },
                    modifier = Modifier
                        .padding(top = 40.dp),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = MaterialTheme.colors.secondary,
                    )
                ) {
                    Text(
                        text = getString(authModeState.value.buttonTextInputScreen),
                        modifier = Modifier
                            .padding(horizontal = 40.dp),
                        color = Color.White,
                        fontSize = 16.sp
                    )
                }
            }
        }
    }

    @Composable
    fun SMSTextFields(
        modifier: Modifier,
        smsCodeLength: Int = 4,
        actionValueChange: () -> Unit
    ) {
        // Starts as true, so borders are transparent. It becomes false on an API error and returns
        // to true on the next key event in any field.
        val isValidCode = remember { mutableStateOf(true) }

        // Each API error reported by callError marks the code as invalid, which turns all field
        // borders red. One collector runs while the fields are shown.
        LaunchedEffect(Unit) {
            apiViewModel
                .callError
                .collect {
                    isValidCode.value = false
                }
        }
        val errorColor = if (isValidCode.value) Color.Transparent else Color.Red

        // One entry per field, kept in a snapshot list so that writing a digit recomposes the
        // matching TextField. Each TextField shows only what this list holds.
        val enteredNumbers = remember { mutableStateListOf(*Array(smsCodeLength) { "" }) }
        // Remembered without a key, so both lists keep their size even if smsCodeLength changes
        // between compositions.
        val focusRequesters = remember { List(smsCodeLength) { FocusRequester() } }

        Row(
            modifier = modifier,
        ) {
            for (index in 0 until smsCodeLength) {
                val paddingModifier = Modifier
                    .padding(end = if (index < 3) 20.dp else 0.dp)
                TextField(
                    modifier = paddingModifier
                        .border(2.dp, errorColor)
                        .size(65.dp)
                        .onKeyEvent {
                            // Any key event, whether down or up, clears the red error state first.
                            if (!isValidCode.value) {
                                isValidCode.value = true
                            }
                            val item = enteredNumbers[index]

                            // Focus moves only on key release.
                            if (it.type == KeyEventType.KeyUp) {
                                when {
                                    // Backspace in an already empty field steps back and erases
                                    // the previous digit. In the first field previousIndex stays
                                    // 0, so the field just clears itself. For example, with fields
                                    // 1, 2, empty and focus on the third, backspace focuses the
                                    // second field and clears its 2.
                                    it.key == Key.Backspace && item == "" -> {
                                        val previousIndex = if (index == 0) 0 else index - 1
                                        focusRequesters.getOrNull(previousIndex)?.requestFocus()
                                        enteredNumbers[previousIndex] = ""
                                    }
                                    // On key release a filled field passes focus forward.
                                    // getOrNull returns null past the last field, so focus then
                                    // stays where it is.
                                    item != "" -> {
                                        focusRequesters.getOrNull(index + 1)?.requestFocus()
                                    }
                                }
                            }
                            // The key event is never consumed, so the TextField still handles
                            // it.
                            return@onKeyEvent false
                        }
                        .padding(vertical = 2.dp)
                        .focusRequester(focusRequesters[index]),
                    singleLine = true,
                    value = enteredNumbers[index],
                    onValueChange = { newValue ->
                        actionValueChange()
                        if (TextUtils.isDigitsOnly(newValue)) {
                            // Reached only for digit strings, which include the empty string left
                            // by a deletion. Any other input is ignored, so the field keeps its
                            // old value while confirmationCode stays cleared. More than one
                            // character means the field already held a digit. For example, with 4
                            // in the last field, typing 9 gives "49", and only 9 is kept. A pasted
                            // "1234" likewise keeps only 4.
                            if (newValue.length > 1) {
                                // Complete case when old number is replaced by new digit and field has 2 digits
                                enteredNumbers[index] = newValue.last().toString();
                                // The code that actionValueChange cleared is built again once every
                                // field holds a digit.
                                if (enteredNumbers.none { it.isEmpty() }) {
                                    confirmationCode = enteredNumbers.joinToString("")
                                }
                                // Focus is not moved on this path.
                                return@TextField
                            }
                            // The new value is stored only when freeFocus() returns true for this
                            // field's requester.
                            if (focusRequesters[index].freeFocus()) {
                                enteredNumbers[index] = newValue
                                // Clearing any field except the first moves focus back one field.
                                // Clearing the first field falls through to the else branch, which
                                // moves focus to the second field. The bound 4 assumes four
                                // fields.
                                if (enteredNumbers[index].isBlank() && index > 0 && index < 4) {
                                    focusRequesters[index - 1].requestFocus()
                                } else {
                                    if (index < smsCodeLength - 1) {
                                        // A digit in any field except the last moves focus on to
                                        // the next field.
                                        focusRequesters[index + 1].requestFocus()
                                    } else {
                                        // With four fields this check always holds. The digits are
                                        // appended onto the empty string left by
                                        // actionValueChange, so with fields 1, 2 and 3 filled,
                                        // typing 7 here yields "1237". An empty field adds nothing
                                        // to the result.
                                        if (enteredNumbers.size == 4) {
                                            enteredNumbers.forEach { number ->
                                                confirmationCode += number
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    },
                    textStyle = TextStyle(
                        color = MaterialTheme.colors.onSurface,
                        fontSize = 24.sp,
                        textAlign = TextAlign.Center
                    ),
                    shape = RoundedCornerShape(8.dp),
                    colors = TextFieldDefaults.textFieldColors(
                        disabledTextColor = Color.Gray,
                        cursorColor = MaterialTheme.colors.secondary,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    ),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Next
                    ),
                )
            }
        }
    }
}

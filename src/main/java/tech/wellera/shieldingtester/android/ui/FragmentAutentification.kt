/*
 * Builds the authentication screen in Compose for login, registration and password reset,
 * including Google sign-in. Greeting reads the mode, confirmation code and email from the fragment
 * arguments, then collects several ApiViewModel flows. Each new value from those flows is handled
 * once through LaunchedEffect: the token is handed to MainActivity.parseJWT, then the code screen
 * or the measurements screen is opened. The Google sign-in result comes back through
 * onActivityResult and handleSignInResult, which fill emailUser and pass. goToConfirmCodeScreen
 * later sends those two fields on in its bundle. reGreeting swaps the whole Compose content for
 * ResetPasswordScreen, and onResume starts the single collector of API errors.
 */
package tech.wellera.shieldingtester.android.ui

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tech.wellera.shieldingtester.android.MainActivity
import tech.wellera.shieldingtester.android.R
import tech.wellera.shieldingtester.android.analytics.AnalyticsLogger
import tech.wellera.shieldingtester.android.ui.theme.ShieldTestTheme
import tech.wellera.shieldingtester.android.utils.Constants
import tech.wellera.shieldingtester.android.viewModel.ApiViewModel

class FragmentAutentification : BaseFragmentCompose() {

    /**
     * Built lazily on first access and then kept for the fragment object's lifetime, so the
     * Greeting flows, the reset screen and the error collector all use this one instance.
     */
    internal val apiViewModel: ApiViewModel by lazy {
        FragmentApiViewModelProvider(this, null, null, FragmentViewModelOwner(this), null)()
    }
    /**
     * emailUser and pass are read when goToConfirmCodeScreen runs, so they must be set before it
     * is called. A null pass is what the registration handler in Greeting takes as a Google
     * sign-in.
     */
    var emailUser: String? = null
    var pass: String? = null
    /**
     * Null means the error collector has not been started yet; onResume checks this before
     * launching.
     */
    private var errorCollection: Job? = null

    override fun onResume() {
        super.onResume()
        context?.let {
            // Launched on the first resume only. The collector lives as long as the fragment, also
            // while the code screen of the flow shows, so a later resume adds no second one.
            if (errorCollection == null) errorCollection = lifecycleScope.launch {
                apiViewModel.callError.collect(ApiErrorCollector(it, this@FragmentAutentification))
            }
        }
    }

    /**
     * Uses a global action, so the code screen opens from either content this fragment shows. The
     * bundle holds emailUser and pass as they are at call time, and either may be null.
     */
    fun goToConfirmCodeScreen(authMode: Int) {
        findNavController().navigate(
                R.id.action_global_fragmentConfirmationCode,
                bundleOf(
                        Constants.EMAIL_USER to emailUser,
                        Constants.AUTH_MODE to authMode,
                        Constants.PASSW_USER to pass
                )
        )
    }

    @Composable
    override fun Greeting() {
        // Without an attached context nothing is composed at all.
        val context = context ?: return
        // With no arguments the mode is LOGIN. If the bundle exists but lacks the key, getInt
        // gives 0, which getValueByAuthMode turns into LOGIN unless some mode's code is 0.
        val authMode = arguments?.getInt(Constants.AUTH_MODE) ?: AuthMode.LOGIN.authModeCode
        val confirmationCode = arguments?.getString(Constants.CONFIRMATION_CODE)
        val emailArg = arguments?.getString(Constants.EMAIL_USER)
        val privacyPolicyChecked = remember { mutableStateOf(false) }
        val marketingChecked = remember { mutableStateOf(false) }
        // The ID token is requested for the web client ID together with the email.
        // handleSignInResult ignores any account that lacks either of them.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.google_web_client))
            .requestEmail()
            .build()
        // The client is rebuilt on every recomposition and passed to GreetingContent.
        val gsc = GoogleSignIn.getClient(requireActivity(), gso)
        // Kept in remembered state so a mode switch persists across recompositions. The starting
        // value comes from the argument code.
        val authModeRes = remember { mutableStateOf(AuthMode.getValueByAuthMode(authMode)) }
        // Starts as null, so no handler fires until the flow emits.
        val registrationSuccess = apiViewModel.registration.collectAsState(null)
        // Each token is handled once, not on every recomposition while it is held.
        registrationSuccess.value?.let { loggedUser ->
            LaunchedEffect(loggedUser) {
                // Only a Google sign-in leaves the password unset.
                val registrationType = if (pass == null) AnalyticsLogger.LOG_IN_GOOGLE else AnalyticsLogger.LOG_IN_EMAIL
                analyticsLogger.logCompleteRegistration(registrationType)
                (activity as MainActivity).parseJWT(loggedUser)
                // With no stored email there is nothing to confirm, so the screen stays put after
                // the token is parsed.
                if (!emailUser.isNullOrEmpty()) {
                    goToConfirmCodeScreen(authModeRes.value.authModeCode)
                }
            }
        }
        // A successful login skips the code screen: the token is parsed and the measurements
        // screen opens.
        val userLoggedIn = apiViewModel.login.collectAsState(null)
        userLoggedIn.value?.let { loggedUser ->
            LaunchedEffect(loggedUser) {
                (activity as MainActivity).parseJWT(loggedUser)
                findNavController().navigate(R.id.action_fragmentAutentification_to_fragmentMesurements)
            }
        }
        // A completed password reset also logs the user in. The toast is shown before parsing and
        // navigating.
        val userLoggedInByReset = apiViewModel.newPasswordHasBeenSet.collectAsState(null)
        userLoggedInByReset.value?.let { loggedUser ->
            LaunchedEffect(loggedUser) {
                Toast.makeText(
                        context, "Your password was successfully changed", Toast.LENGTH_SHORT
                ).show()

                (activity as MainActivity).parseJWT(loggedUser)
                findNavController().navigate(R.id.action_fragmentAutentification_to_fragmentMesurements)
            }
        }
        // Prefilled from the email argument, or empty when there is none.
        val textFieldValue = remember { mutableStateOf(TextFieldValue(emailArg.orEmpty())) }
        val googleSignIn = apiViewModel.googleSignInEmail.collectAsState(null)
        // A Google sign-in email fills the field once when it arrives; later edits stay.
        googleSignIn.value?.let {
            LaunchedEffect(it) { textFieldValue.value = TextFieldValue(it) }
        }
        // rememberSaveable keeps the typed password and its visibility through activity
        // recreation, unlike the remembered checkbox states above.
        val passwordValue = rememberSaveable(init = GreetingPasswordState)
        val passwordVisible = rememberSaveable(init = GreetingPasswordVisibleState)
        ShieldTestTheme(isDarkTheme()) {
            GreetingContent(
                authModeRes, this, textFieldValue, passwordValue, privacyPolicyChecked,
                marketingChecked, context, passwordVisible, confirmationCode, gsc, authMode
            )()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both request codes belong to Google sign-in intents
        if (requestCode == Constants.AUTH_MODE_LOGIN ||
            requestCode == Constants.AUTH_MODE_REGISTER
        ) {
            // The same request code is passed on as the auth mode, which is why it must equal one
            // of the mode codes.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task, requestCode)
        }
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled. That case is only logged
     * with its status code, and the user stays on the screen.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>, requestCode: Int) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            // Both an email and an ID token must be non-empty; otherwise the result is dropped
            // without feedback.
            if (!account?.email.isNullOrEmpty() && !account?.idToken.isNullOrEmpty()) {
                emailUser = account?.email
                // Clearing pass marks this as a Google sign-in for the analytics branch and sends
                // no password to the code screen.
                pass = null
                lifecycleScope.launch {
                    GoogleSignInResultHandler(requestCode, this@FragmentAutentification, account)()
                }
            }
        } catch (e: ApiException) {
            Log.w("Google Sign In Error", "signInResult:failed code=" + e.statusCode)
        }
    }

    fun isValidEmail(email: CharSequence?): Boolean {
        return if (TextUtils.isEmpty(email)) {
            false
        } else {
            Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }
    }

    /**
     * Replaces the content of the existing compose_view, so all state remembered by Greeting is
     * dropped. If the view or the ComposeView is absent, nothing happens.
     */
    fun reGreeting(authMode: AuthMode) {
        view?.findViewById<ComposeView>(R.id.compose_view)?.setContent {
            ResetPasswordScreen(authMode)
        }
    }

    @Composable
    fun ResetPasswordScreen(authMode: AuthMode) {
        // When the reset request succeeds, the returned mail becomes emailUser, then the code
        // screen opens in RESET_PASSWORD mode.
        val resetSuccess = apiViewModel.passwordReseted.collectAsState(null)
        resetSuccess.value?.let { mailData ->
            LaunchedEffect(mailData) {
                emailUser = mailData.mail
                goToConfirmCodeScreen(AuthMode.RESET_PASSWORD.authModeCode)
            }
        }
        // Starts empty and does not take the email argument that Greeting uses.
        val textFieldValue = remember { mutableStateOf(TextFieldValue("")) }
        ShieldTestTheme(isDarkTheme()) {
            Column(
                Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colors.background),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_back_arrow_white),
                        contentDescription = getString(R.string.general_back),
                        modifier = Modifier
                            .padding(start = 40.dp, top = 40.dp)
                            .clickable(onClick = ResetPasswordBackAction(this@FragmentAutentification)),
                        colorFilter = ColorFilter.tint(MaterialTheme.colors.onSurface)
                    )
                }
                Image(
                    painter = painterResource(R.drawable.ic_logo_loader),
                    contentDescription = null,
                    modifier = Modifier.padding(top = 68.dp)

                )
                SText(
                    getString(authMode.titleConfirmScreen),
                    modifier = Modifier.padding(top = 46.dp),
                    fontSize = 24.sp
                )
                Text(
                    text = getString(R.string.code_will_be_send_to),
                    fontSize = 15.sp,
                    color = Color.Gray,
                    modifier = Modifier.padding(top = 14.dp)
                )
                TextField(
                    value = textFieldValue.value,
                    onValueChange = remember(textFieldValue) { ResetPasswordEmailChange(textFieldValue) },
                    colors = TextFieldDefaults.textFieldColors(
                        textColor = MaterialTheme.colors.onSurface,
                        disabledTextColor = Color.Gray,
                        cursorColor = MaterialTheme.colors.secondary,
                        unfocusedIndicatorColor = Color.Transparent
                    ),
                    modifier = Modifier.padding(top = 24.dp),
                    placeholder = { ResetPasswordEmailLabel(this@FragmentAutentification)() }
                )
                val buttonColors = ButtonDefaults.buttonColors(
                    backgroundColor = MaterialTheme.colors.secondary,
                    disabledBackgroundColor = Color.Gray,
                )
                // Recomputed on each recomposition, so the button turns on as soon as the typed
                // text forms a valid address.
                val isEnabled = isValidEmail(textFieldValue.value.text)
                Button(
                    onClick = ResetPasswordClick(this@FragmentAutentification, textFieldValue),
                    enabled = isEnabled,
                    colors = buttonColors,
                    modifier = Modifier.padding(top = 40.dp)
                ) {
                    ResetPasswordButtonLabel(this@FragmentAutentification, authMode)(this)
                }
            }
        }
    }

    /**
     * Links each mode to the string resources for its input and confirm screens and to the integer
     * code used in bundles and as the Google request code.
     */
    enum class AuthMode(
        val titleConfirmScreen: Int,
        val titleInputScreen: Int,
        val buttonTextConfirmScreen: Int,
        val buttonTextInputScreen: Int,
        val authModeCode: Int
    ) {
        LOGIN(
            R.string.confirm_email,
            R.string.login_to_acc,
            R.string.general_login,
            R.string.general_confirm,
            Constants.AUTH_MODE_LOGIN
        ),
        REGISTRATION(
            R.string.confirm_email,
            R.string.new_acc,
            R.string.general_register,
            R.string.general_confirm,
            Constants.AUTH_MODE_REGISTER
        ),
        RESET_PASSWORD(
            R.string.reset_passw,
            R.string.new_passw,
            R.string.general_ok,
            R.string.general_reset,
            Constants.AUTH_MODE_RESET_PASSW
        );

        companion object {
            /**
             * Any code that matches no mode falls back to LOGIN. For example,
             * Constants.AUTH_MODE_REGISTER gives REGISTRATION, while an unknown value gives LOGIN.
             */
            fun getValueByAuthMode(authMode: Int): AuthMode =
                values().find { it.authModeCode == authMode } ?: LOGIN
        }
    }
}

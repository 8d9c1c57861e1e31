/*
 * Renders a Compose settings screen for a bottom-navigation fragment and runs in-app subscription
 * billing alongside it. onCreateView creates and initializes a BillingProcessor before the view
 * exists. Its callbacks later set onBillingInitializedLiveData, which Rendering observes to decide
 * whether to show the purchase row, and ask apiViewModel to change the user's role. Rendering
 * reads the user and test count that onViewCreated copies from MainActivity, then builds rows
 * whose switches read keys in sp. Account-deletion and role-change results arrive through two
 * flows, collected in LaunchedEffect blocks that are handed the same isAuthorized state the UI
 * reads.
 */
package tech.wellera.shieldingtester.android.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.bundleOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import coil.compose.rememberAsyncImagePainter
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.PurchaseInfo
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import kotlinx.coroutines.launch
import tech.wellera.shieldingtester.android.MainActivity
import tech.wellera.shieldingtester.android.R
import tech.wellera.shieldingtester.android.data.UserModel
import tech.wellera.shieldingtester.android.data.UserTestCount
import tech.wellera.shieldingtester.android.data.isBusinessUser
import tech.wellera.shieldingtester.android.domain.rest.ChangeRoleBody
import tech.wellera.shieldingtester.android.ui.theme.BlackBackground
import tech.wellera.shieldingtester.android.ui.theme.MainColorBlue
import tech.wellera.shieldingtester.android.ui.theme.MainRed
import tech.wellera.shieldingtester.android.ui.theme.ShieldTestTheme
import tech.wellera.shieldingtester.android.utils.Constants
import tech.wellera.shieldingtester.android.utils.Utils
import tech.wellera.shieldingtester.android.utils.enums.SensorTypes
import tech.wellera.shieldingtester.android.viewModel.ApiViewModel

/**
 * Acts as its own billing handler, so the BillingProcessor created in onCreateView calls back into
 * onBillingInitialized, onProductPurchased and onBillingError on this instance.
 */
class FragmentSettings : BaseFragmentBottomNav(), BillingProcessor.IBillingHandler {

    /**
     * Null when nobody is signed in; set from MainActivity in onViewCreated and cleared by logOut.
     * Its mail also keys the avatar entry, so a null user yields the key Constants.SETTING_AVATAR
     * followed by "null".
     */
    var user: UserModel? = null
    private var userTestCount: UserTestCount? = null
    /**
     * Built on first access, so the provider call runs only when Rendering or a billing callback
     * first touches it.
     */
    internal val apiViewModel: ApiViewModel by lazy {
        FragmentApiViewModelProvider(this, null, null, FragmentViewModelOwner(this), null)()
    }

    /**
     * Only supplies the default for the dark-theme read in Greeting; with no value posted, that
     * default is true.
     */
    val updateThemeStateLiveData : MutableLiveData<Boolean> = MutableLiveData()

    private var bp: BillingProcessor? = null
    /**
     * Starts with no value; Rendering observes it with false as the initial value, so the purchase
     * row stays hidden until onBillingInitialized sets true.
     */
    private val onBillingInitializedLiveData: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Snapshot taken once in onCreateView; onBillingInitialized calls the isUserSubscribed()
     * function instead, which queries bp again.
     */
    private var isUserSubscribed = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The activity is cast to MainActivity here and in most methods below, so this fragment
        // must be hosted by it or the cast throws.
        bp = BillingProcessor(
            (activity as MainActivity),
            gPlayLicense,
            this
        )
        bp?.initialize()

        isUserSubscribed = bp?.isSubscribed(subscribeId) ?: false
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to the SETTINGS ordinal both when there are no arguments and when the key is
        // missing.
        selectedItem = arguments?.getInt(Constants.NUMBER_OF_ITEM, Pages.SETTINGS.ordinal) ?: Pages.SETTINGS.ordinal
        // The user and test count are copied here rather than read live during composition.
        user = (activity as MainActivity).getUser()
        userTestCount = (activity as MainActivity).getUserTestCount()

    }

    @Composable
    override fun Greeting() {
        super.Greeting()
        // The value stored under SETTING_IS_DARK_THEME is read with the observed LiveData value,
        // or true, as the default argument; observing also makes Greeting recompose when
        // updateThemeStateLiveData changes.
        val isDarkTheme =
            sp.getBoolean(Constants.SETTING_IS_DARK_THEME, updateThemeStateLiveData.observeAsState().value ?: true)
        ShieldTestTheme(isDarkTheme) {
            // Rendering calls getString and requireContext, so it is skipped while the fragment
            // has no context.
            if (context != null) {
                Rendering()
            }
        }
    }

    @Composable
    private fun Rendering() {
        val activity = activity as MainActivity
        val dialogTextColor = MaterialTheme.colors.onSurface.toArgb()
        // Remembered once, so it does not follow later changes to user by itself; the logout row
        // sets it to false explicitly, and the collectors below are handed it.
        val isAuthorized = remember { mutableStateOf(user != null) }
        val iabIsInitialized = onBillingInitializedLiveData.observeAsState(false).value

        // True only for a signed-in user whose role is not a business one; together with
        // iabIsInitialized it gates the purchase row. Signed out gives false regardless of role.
        val isPaidAccount = isAuthorized.value
                && !(user?.role.isBusinessUser())

        // Keyed on the flow object, so collection starts once and restarts only if apiViewModel
        // exposes a different flow instance.
        LaunchedEffect(apiViewModel.deleteAccount) {
            apiViewModel.deleteAccount.collect(AccountDeletedCollector(this@FragmentSettings, isAuthorized))
        }

        LaunchedEffect(apiViewModel.userRoleUpdated) {
            apiViewModel.userRoleUpdated.collect(RoleUpdatedCollector(this@FragmentSettings, activity, isAuthorized))
        }

        // Signed-in users show the count from user, guests the count kept by MainActivity. The !!
        // relies on user being non-null whenever isAuthorized is true.
        val countTests = if (isAuthorized.value) user!!.count_test else activity.getUserTestCount().count
        // Example: a guest with 2 tests sees the tests-per-month label followed by "2/3"; a
        // signed-in user with 12 sees "12/30". Business users see the unlimited string instead.
        val limit = if (isAuthorized.value) "30" else "3"
        Column(
            modifier = Modifier
                .padding(start = 38.dp, end = 38.dp,
                    bottom= dimensionResource(id = R.dimen.bottom_nav_height)
                )
                .verticalScroll(rememberScrollState())
        ) {
            Row(
                modifier = Modifier.padding(top = 41.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The avatar URI is stored per account under SETTING_AVATAR plus the mail, so each
                // signed-in user and the signed-out state keep separate pictures.
                val uriString = sp.getString(Constants.SETTING_AVATAR + user?.mail, null)
                val avatar = if (uriString == null) {
                    painterResource(id = R.drawable.ic_temp_avatar)
                } else {
                    val uri = Uri.parse(uriString)
                    // Decoding and cropping run inline during composition; getCroppedBitmap
                    // returns null when the URI can no longer be opened.
                    val bitmap = getCroppedBitmap(uri)
                    rememberAsyncImagePainter(bitmap)
                }
                Image(avatar, "avatar", modifier = Modifier
                    .size(52.dp)
                    .clickable {
                        val photoPicker = Intent(Intent.ACTION_OPEN_DOCUMENT)
                        photoPicker.addCategory(Intent.CATEGORY_OPENABLE)
                        photoPicker.type = "image/*"
                        // The pick result goes to resultLauncher, which stores the URI under the
                        // same key read above.
                        resultLauncher.launch(photoPicker)
                    })
                if (isAuthorized.value) { //если пользователь авторизирован

                    SText(user?.mail ?: "username",
                        Modifier.padding(horizontal = 26.dp),
                        MaterialTheme.colors.onSurface,
                        fontWeight = FontWeight.SemiBold,
                    )
                } else {
                    Text(text = getString(R.string.general_login),modifier=Modifier
                        .padding(start = 26.dp)
                        .clickable {
                            // Both links open the same authentication destination; only the
                            // AUTH_MODE argument selects login or registration.
                            findNavController().navigate(
                                R.id.action_fragmentSettings_to_fragmentAutentification,
                                bundleOf(Constants.AUTH_MODE to Constants.AUTH_MODE_LOGIN)
                            )
                        },
                    color=MaterialTheme.colors.secondary)
                    Text(
                        text = "/",
                        modifier = Modifier.padding(horizontal = 12.dp),
                        color = Color.Gray
                    )
                    Text(text = getString(
                        R.string.general_register),
                        modifier= Modifier
                            .clickable {
                                findNavController().navigate(
                                    R.id.action_fragmentSettings_to_fragmentAutentification,
                                    bundleOf(Constants.AUTH_MODE to Constants.AUTH_MODE_REGISTER)
                                )
                            },
                        color=MaterialTheme.colors.secondary
                    )
                }
            }

            // Apps recognised as the noise variant skip the subscription block entirely and only
            // get a spacer.
            if (Utils.isNoiseApp(activity)) {
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(20.dp)
                )
            } else { //подписка
                SText(
                    text = getString(if (user?.role.isBusinessUser()) R.string.pro_ver else R.string.free_ver),
                    modifier = Modifier.padding(top = 20.dp),
                    fontSize = 16.sp
                )

                val text =
                    if (user?.role.isBusinessUser()) getString(R.string.unlimited_tests_per_month)
                    else "${getString(R.string.tests_per_month)} ${countTests}/${limit}"

                SText(text)
                if (!isAuthorized.value) SText(getString(R.string.registred_users_test_count))
                // Requires a signed-in user because onProductPurchased upgrades the role using
                // user's mail; without a user the purchase callback does nothing.
                if (iabIsInitialized && isPaidAccount) {
                    Row(modifier = Modifier
                        .padding(top = 20.dp)
                        .clickable {
                            analyticsLogger.logPurchase()
                            // The purchase result arrives later through onProductPurchased or
                            // onBillingError, not from this call.
                            subcribe()
                        }
                    ) {
                        Text(getString(R.string.buy_pro_ver), color = MaterialTheme.colors.secondary)
                        Text(" ")
                        SText(getString(R.string.unlim_tests))
                    }   //Ссылка на подписку
                }
            }



            Divider(Modifier.padding(vertical = 20.dp), Color.Gray, 1.dp)
            // Uses the same key that Greeting reads to choose the theme.
            CreateSettingRow(
                R.drawable.ic_setting_night_theme,
                getString(R.string.dark_mode), Constants.SETTING_IS_DARK_THEME
            )
            Divider(Modifier.padding(vertical = 20.dp), Color.Gray, 1.dp)
            // The sensor switches differ per app variant; isOneSwitchLeftOn reads the same key
            // sets, so these rows and that function must change together.
            if (Utils.isShieldApp(activity)) {
                CreateSettingRow(
                    SensorTypes.BLUETOOTH.imageId,
                    getString(SensorTypes.BLUETOOTH.sensorNameResId), Constants.SETTING_IS_BLUETOOTH_AVAILABLE
                )
                CreateSettingRow(
                    SensorTypes.WIFI.imageId,
                    getString(SensorTypes.WIFI.sensorNameResId), Constants.SETTING_IS_WIFI_AVAILABLE
                )
                CreateSettingRow(
                    SensorTypes.CELL.imageId,
                    getString(SensorTypes.CELL.sensorNameResId), Constants.SETTING_IS_CELL_AVAILABLE
                )
            }
            if (Utils.isNoiseApp(activity)) {
                CreateSettingRow(
                    R.drawable.ic_noise_logo_white,
                    getString(R.string.noise_generator),
                    Constants.SETTING_IS_NOISE_GEN_AVAILABLE
                )
                CreateSettingRow(
                    SensorTypes.MIC.imageId,
                    getString(SensorTypes.MIC.sensorNameResId),
                    Constants.SETTING_IS_MIC_AVAILABLE
                )
            }
            Divider(Modifier.padding(vertical = 20.dp), Color.Gray, 1.dp)
            CreateActionRow(
                R.drawable.ic_setting_help_white,
                getString(R.string.help_center), MaterialTheme.colors.onSurface
            ) { goToHelpCenter() }


            CreateActionRow(
                R.drawable.ic_setting_help_white,
                getString(R.string.setting_privacy_policy),
                MaterialTheme.colors.onSurface
            ) { goToPrivacyPolicy() }

            if (isAuthorized.value) {
                Divider(Modifier.padding(vertical = 20.dp), Color.Gray, 1.dp)
                CreateActionRow(
                    R.drawable.ic_results_delete,
                    getString(R.string.delete_account),
                    MainRed
                ) {
                    // Strings are resolved when the row is clicked, through requireContext; the
                    // confirm action is a DeleteAccountAction bound to this fragment and activity.
                    val title = requireContext().getString(R.string.dialog_delete_acc_title)
                    val desc = requireContext().getString(R.string.dialog_delete_acc_desc)
                    val ok = requireContext().getString(R.string.general_delete)
                    val cancel = requireContext().getString( R.string.general_cancel)
                    showDialog(
                        title,
                        desc,
                        ok,
                        cancel,
                        dialogTextColor,
                        DeleteAccountAction(this@FragmentSettings, activity),
                        null
                    )
                }

                Divider(Modifier.padding(vertical = 20.dp), Color.Gray, 1.dp)
                CreateActionRow(
                    R.drawable.ic_setting_log_out_red,
                    getString(R.string.log_out),
                    MainRed
                ) {
                    // logOut clears user and calls the activity's deleteUser and deleteJWTToken
                    // first; setting isAuthorized afterwards recomposes the screen into the guest
                    // layout.
                    logOut()
                    isAuthorized.value = false
                }

            }
        }
    }

    /**
     * Signs out of a Google client built with the default sign-in options plus email; signOut is
     * not awaited, so the local clearing runs right away. isAuthorized is not touched here; the
     * caller in Rendering resets it.
     */
    fun logOut() { // sign out from account
        val activity = activity as MainActivity
        val googleSignInOptions = GoogleSignInOptions.Builder(
            GoogleSignInOptions.DEFAULT_SIGN_IN
        )
            .requestEmail()
            .build()

        val googleSignInClient = GoogleSignIn
            .getClient(requireActivity(), googleSignInOptions)
        googleSignInClient.signOut()
        activity.deleteUser()
        activity.deleteJWTToken()
        user = null
    }

    /**
     * Registered as a property initializer so registration happens while the fragment is
     * constructed, before it reaches the created state, which registerForActivityResult requires.
     * Any result other than RESULT_OK, such as a cancelled picker, is ignored.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    val uri = result.data?.data
                    if (uri != null) {
                        // A persisted grant keeps the picked image readable after a restart.
                        requireActivity().contentResolver.takePersistableUriPermission(
                            uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                        );

                        val editor = sp.edit()

                        // Keyed by the current user's mail, matching the read in Rendering, so a
                        // picture chosen while signed out is not shown after signing in.
                        editor.putString(Constants.SETTING_AVATAR + user?.mail, uri.toString())

                        editor.apply()
                    }
                }
                else -> {}
            }
        }

    /**
     * Draws a filled circle, then draws the image over it with SRC_IN so only pixels inside the
     * circle survive and the rest stays transparent. The radius follows the width only: a 200x100
     * image gets radius 100 centred at (100,50), so the corners are cut but the middle of the top
     * and bottom edges stays.
     */
    private fun getCroppedBitmap(uri: Uri): Bitmap? {
        // Any failure opening the stream, such as a lost read grant, returns null instead of
        // throwing.
        val inputStream = try{ requireActivity().contentResolver.openInputStream(uri)}
        catch(e : Exception) {
            return null
        }
        val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }

        val output = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(output)
        val color = -0xbdbdbe
        val paint = Paint()
        val src = Rect(0, 0, bitmap.width, bitmap.height)
        val dst = Rect(0, 0, bitmap.width, bitmap.height)
        paint.isAntiAlias = true
        // Clears the output to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = color
        canvas.drawCircle(
            (bitmap.width / 2).toFloat(), (bitmap.height / 2).toFloat(),
            (bitmap.width / 2).toFloat(), paint
        )
        // SRC_IN keeps the source image only where the circle was already drawn, taking the
        // circle's alpha there.
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
        canvas.drawBitmap(bitmap, src, dst, paint)
        return output
    }

    @Composable
    fun CreateSettingRow(
        imageResId: Int,
        nameOfSettingItem: String,
        keyOfSharedPreferences: String,
    ) {

        // Missing keys read as true, so every switch starts on until a value is written. remember
        // keeps this first read, so the change handler is handed isChecked to update the displayed
        // state.
        val isChecked = remember { mutableStateOf(sp.getBoolean(keyOfSharedPreferences, true)) }
        Box(
            modifier = Modifier
        ) {
            Image(
                painterResource(id = imageResId),
                null,
                modifier = Modifier
                    .padding(start = 6.dp)
                    .align(Alignment.CenterStart),
                colorFilter = if (imageResId == R.drawable.ic_noise_logo_white ||
                    imageResId == R.drawable.ic_setting_night_theme
                )
                    ColorFilter.tint(MaterialTheme.colors.onSurface) else null
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                SText(
                    nameOfSettingItem,
                    modifier = Modifier.padding(start = 64.dp),
                    color = MaterialTheme.colors.onSurface
                )
                Spacer(modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f))
                Switch(
                    checked = isChecked.value,
                    onCheckedChange = FragmentSettingsCreateSettingRowSwitch(keyOfSharedPreferences, this@FragmentSettings, isChecked),
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = MainColorBlue,
                        uncheckedThumbColor = BlackBackground
                    )
                )
            }
        }

    }

    /**
     * True when exactly one of the current variant's switches is on; e.g. Bluetooth on with Wi-Fi
     * and cell off gives a count of 1. Apps not recognised as the shield variant use the mic and
     * noise keys. Missing keys count as on, as in CreateSettingRow, and with no context the result
     * is false.
     */
    fun isOneSwitchLeftOn(): Boolean {
        context ?: return false
        val switches = if (Utils.isShieldApp(context!!)) {
            arrayOf(
                sp.getBoolean(Constants.SETTING_IS_BLUETOOTH_AVAILABLE, true),
                sp.getBoolean(Constants.SETTING_IS_CELL_AVAILABLE, true),
                sp.getBoolean(Constants.SETTING_IS_WIFI_AVAILABLE, true)
            )
        }
        else
             arrayOf(
                sp.getBoolean(Constants.SETTING_IS_MIC_AVAILABLE, true),
                sp.getBoolean(Constants.SETTING_IS_NOISE_GEN_AVAILABLE, true)
            )
        return switches.filter { it }.size == 1
    }

    @Composable
    fun CreateActionRow(
        imageResId: Int,
        nameOfSettingItem: String,
        textColor: Color,
        action: () -> Unit
    ) {
        // The whole Box, including the 42dp spacer that sets its height, is the click target.
        Box(
            modifier = Modifier.clickable(onClick = FragmentSettingsCreateActionRowAction(action))

        ) {
            Image(
                painterResource(id = imageResId),
                null,
                modifier = Modifier
                    .padding(start = 6.dp)
                    .align(Alignment.CenterStart),
                colorFilter = if (imageResId == R.drawable.ic_setting_help_white)
                    ColorFilter.tint(MaterialTheme.colors.onSurface) else null
            )
            Row(
                modifier = Modifier
                    .padding(start = 64.dp)
                    .align(Alignment.CenterStart),
                verticalAlignment = Alignment.CenterVertically
            ) {
                SText(nameOfSettingItem, color = textColor)
                Spacer(modifier = Modifier.weight(1f))
                Image(
                    painterResource(R.drawable.ic_setting_arrow_right_white),
                    null,
                    modifier = Modifier.padding(end = 4.dp),
                    colorFilter = ColorFilter.tint(MaterialTheme.colors.onSurface)
                )
            }
            // Gives the Box its 42dp height; the icon and text are aligned to the centre start
            // against it.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(42.dp)
            )
        }
    }

    override fun onDestroy() {
        // Releases the processor created in onCreateView.
        bp?.release()
        super.onDestroy()
    }

    /**
     * Ignored when detached or signed out. Otherwise it asks the server to set the role to
     * BUSINESS_USER using the stored JWT and the user's mail, both required by the !!.
     * invokeOnCompletion hides the progress dialog whether the job finishes, fails or is
     * cancelled.
     */
    override fun onProductPurchased(productId: String, details: PurchaseInfo?) {
        val activity = activity as MainActivity? ?: return
        user?.let {
            lifecycleScope.launch {
                setProgressDialog(true)
                apiViewModel.changeRoleBody(
                    activity.getJWTToken()!!,
                    ChangeRoleBody(
                        it.mail!!,
                        "BUSINESS_USER"
                    )
                )
            }.invokeOnCompletion { setProgressDialog(false) }
        }
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        // Errors are only logged; nothing in the UI changes.
        Log.d(
            "okhttp",
            "Billing error. Error code ${errorCode}, description: ${error?.message}"
        )
    }

    /**
     * Reconciles the server role with the store. A BUSINESS_USER without an active subscription is
     * downgraded through DowngradeToUserAction, and a USER with one is upgraded. Any other
     * combination, including signed out, changes nothing. When detached, it returns before marking
     * billing as ready.
     */
    override fun onBillingInitialized() {
        val activity = activity as MainActivity? ?: return
        onBillingInitializedLiveData.value = true

        when {
            !isUserSubscribed() && user?.role == "BUSINESS_USER" ->
                DowngradeToUserAction(this, activity)()
            isUserSubscribed() && user?.role == "USER" ->
                lifecycleScope.launch {
                    setProgressDialog(true)
                    apiViewModel.changeRoleBody(
                        activity.getJWTToken()!!,
                        ChangeRoleBody(
                            user!!.mail!!,
                            "BUSINESS_USER"
                        )
                    )
                }
        }
    }

    override fun onPurchaseHistoryRestored() {}

    /**
     * Does nothing when detached or before bp exists.
     */
    fun subcribe() {
        (activity as MainActivity?)?.let {
            bp?.subscribe(it, subscribeId)
        }
    }

    /**
     * Queries bp on each call; false before bp is created.
     */
    private fun isUserSubscribed() = bp?.isSubscribed(subscribeId) ?: false

    companion object {
        private const val gPlayLicense = "YOUR_GOOGLE_PLAY_LICENSE_KEY"
        /**
         * The same product id is used for subscribe and for every isSubscribed check.
         */
        private const val subscribeId = "shieldingtest_month_subscribe"
    }

}

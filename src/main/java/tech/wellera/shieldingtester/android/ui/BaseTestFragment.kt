/*
 * Gives the test screens a slide-to-act control embedded in Compose, plus the Bluetooth permission
 * check and request that come before scanning. Which permissions are needed depends on the Android
 * version the device runs.
 */
package tech.wellera.shieldingtester.android.ui

import android.content.pm.PackageManager
import android.os.Build
import android.view.LayoutInflater
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.ncorti.slidetoact.SlideToActView
import tech.wellera.shieldingtester.android.R
import tech.wellera.shieldingtester.android.utils.Constants

/**
 * Base of the test screens: the slide-to-act control and the Bluetooth permissions they need.
 */
open class BaseTestFragment : BaseFragmentBottomNav() {

    /**
     * The SlideToActView of layout slider_view; onSlide runs once it is slid to the end.
     */
    @Composable
    fun SliderView(
        modifier: Modifier = Modifier,
        isShowText: Boolean = true,
        isLeftTextLabel: Boolean = true,
        isShowRefreshImage: Boolean = false,
        textLabel: Int? = null,
        isCountdownTick: Boolean = true,
        onSlide: () -> Unit
    ) {
        // The factory runs only when the view is first created, so later changes to these
        // parameters do not reach a slider that already exists.
        AndroidView(modifier = modifier, factory = { context ->
            val root = LayoutInflater.from(context).inflate(R.layout.slider_view, null)
            root.findViewById<SlideToActView>(R.id.slider_stop_test).apply {
                // An explicit textLabel wins; otherwise isCountdownTick picks the start text, and
                // false picks the stop text.
                val label = textLabel ?: if (isCountdownTick) R.string.slide_to_start_test else R.string.slide_to_stop
                text = if (isShowText) context.getString(label) else ""
                // When the label is not meant to sit on the left, the slider is reversed.
                isReversed = !isLeftTextLabel
                if (isShowRefreshImage) sliderIcon = R.drawable.ic_refresh
                onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener {
                    override fun onSlideComplete(view: SlideToActView) {
                        onSlide()
                    }
                }
            }
            root
        })
    }

    /**
     * From Android 12 (S) on, Bluetooth scanning needs the newer runtime permissions, so that list
     * is used there and BLE_PERMISSIONS on older versions.
     */
    private val blePermissions
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Constants.ANDROID_12_BLE_PERMISSIONS
        else Constants.BLE_PERMISSIONS

    /**
     * True only when every permission in the list is granted.
     */
    fun allPermissionIsGranted(): Boolean = blePermissions.all {
        requireContext().checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
    }

    fun requestBlePermissions() {
        // Asked through the activity with request code 1, so the answer goes to the activity's
        // onRequestPermissionsResult, not to this fragment.
        requireActivity().requestPermissions(blePermissions, 1)
    }
}

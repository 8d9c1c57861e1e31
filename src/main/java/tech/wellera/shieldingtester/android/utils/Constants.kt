/*
 * Groups app-wide keys and values in a companion object so they read as Constants.NAME. These
 * include bundle and preference keys, server base addresses, the package names Utils uses to
 * detect the app variant, auth mode codes, network type labels, notification timings and Bluetooth
 * permission sets. Renaming a stored key string makes values saved under the old name unreachable.
 */
package tech.wellera.shieldingtester.android.utils

import android.Manifest
import android.os.Build
import androidx.annotation.RequiresApi

class Constants {
    companion object {
        const val BL_VERDICT = "verdict_of_bl"
        const val WIFI_VERDICT = "verdict_of_wifi"
        const val MIC_VERDICT = "verdict_of_mic"
        const val CELL_VERDICT = "verdict_of_cell"
        const val CONFIRMATION_CODE = "confirmation_code"
        const val URL_WELLERA_SHOP_CO = "https://storefront.example/store"
        const val URL_WELLERA_SHOP_TECH = "http://storefront-two.example/store"

        /**
         * Both base addresses end with a slash so relative paths can be appended directly; only
         * BASE_URL names an explicit port.
         */
        const val BASE_URL = "http://203.0.113.10:8000/"

        const val BASE_URL_NEW = "http://203.0.113.20/"

        /**
         * Utils.isShieldApp and isNoiseApp test the running package name with contains, so any
         * package name that merely includes one of these also matches.
         */
        const val SHIELD_PACKAGE = "tech.wellera.shieldingtester.android"
        const val NOISE_PACKAGE = "com.wellera.whitenoise.android"


        const val SETTING_IS_DARK_THEME = "isDarkTheme"
        const val SETTING_AVATAR = "avatar"
        const val SETTING_IS_NOISE_GEN_AVAILABLE = "isNoiseGenAvailable"
        const val SETTING_IS_WIFI_AVAILABLE = "isWifiAvailable"
        const val SETTING_IS_CELL_AVAILABLE = "isCellAvailable"
        const val SETTING_IS_BLUETOOTH_AVAILABLE = "isBluetoothAvailable"
        const val SETTING_IS_MIC_AVAILABLE = "isMicAvailable"


        const val TUTORIAL_COMPLETE = "tutorial_complete"
        const val APP_PREFERENCES = "com.instaAnalytics.app"
        const val USER_SP_KEY = "user_sp"
        const val TEST_COUNT_SP_KEY = "test_count"
        const val ANIMATED_IS_NEEDED = "animation_is_needed"
        const val AUTH_MODE = "authMode"
        /**
         * The three auth mode codes must stay distinct, since the integer alone identifies the
         * mode.
         */
        const val AUTH_MODE_LOGIN = 1
        const val AUTH_MODE_REGISTER = 2
        const val AUTH_MODE_RESET_PASSW = 3
        const val ACCESS_TOKEN_SERIALIZED_NAME = "access_token"
        const val REFRESH_TOKEN_SERIALIZED_NAME = "refresh_token"
        const val AUTHORIZATION_HEADER_FIRST_PART = "AUTHORIZATION"
        const val EMAIL_USER = "email"
        const val PASSW_USER = "pass"
        /**
         * Declared var rather than const, so it can be reassigned at runtime, and every reader
         * sees the latest value.
         */
        var NUMBER_OF_ITEM = "numbers_fragment_on_nav_items"

        /**
         * Each label ends with a space, so text appended directly after it stays separated.
         */
        const val LTE = "4G (LTE) "
        const val GSM = "2G (GSM) "
        const val CDMA = "3G (CDMA) "
        const val NR = "5G(NR) "
        const val WCDMA = "3G (WCDMA) "
        const val CURRENT_TEST_BUNDLE_KEY = "details_of_current_test"

        const val NOTIFICATION_APPEAR_DELAY_MILLIS = 100L
        const val NOTIFICATION_APPEAR_ANIMATION_MILLIS = 600

        /**
         * Bluetooth permission set for versions before Android 12, requesting both coarse and fine
         * location.
         */
        val BLE_PERMISSIONS = arrayOf(
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )

        @RequiresApi(Build.VERSION_CODES.S)
        val ANDROID_12_BLE_PERMISSIONS = arrayOf(
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }
}

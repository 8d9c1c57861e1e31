/*
 * Wraps the AppsFlyer singleton to send in-app events. Each method builds a parameter map and logs
 * it against the context passed in at construction. Registration, content view and purchase use
 * AppsFlyer's standard event types, while test starts use the custom event name "begin_test". The
 * companion constants supply values for the registration method and test outcome parameters.
 */
package tech.wellera.shieldingtester.android.analytics

import android.content.Context
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib

class AnalyticsLogger(private val context: Context) {
    private val appsFlyerLib: AppsFlyerLib = AppsFlyerLib.getInstance()

    fun logCompleteRegistration(registrationMethod: String) {
        val values = mapOf(
            AFInAppEventParameterName.REGSITRATION_METHOD to registrationMethod
        )
        appsFlyerLib.logEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, values)
    }

    /**
     * Content view and purchase send an empty parameter map, only the event type.
     */
    fun logContentView() {
        val values = mapOf<String, Any>()
        appsFlyerLib.logEvent(context, AFInAppEventType.CONTENT_VIEW, values)
    }

    fun logPurchase() {
        val values = mapOf<String, Any>()
        appsFlyerLib.logEvent(context, AFInAppEventType.PURCHASE, values)
    }

    /**
     * connectionType is sent in AppsFlyer's generic PARAM_1 slot.
     */
    fun logBeginTest(achievementId: String, connectionType: String) {
        val values = mapOf(
            AFInAppEventParameterName.ACHIEVEMENT_ID to achievementId,
            AFInAppEventParameterName.PARAM_1 to connectionType
        )
        appsFlyerLib.logEvent(context, "begin_test", values)
    }

    companion object {
        const val LOG_IN_GOOGLE = "Google"
        const val LOG_IN_EMAIL = "email"

        const val ACHIEVEMENT_SUCCESS = "success"
        const val ACHIEVEMENT_FAILURE = "failure"
    }
}

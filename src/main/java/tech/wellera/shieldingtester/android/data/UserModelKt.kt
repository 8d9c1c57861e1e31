@file:JvmName("UserModelKt")

package tech.wellera.shieldingtester.android.data

import org.json.JSONException
import org.json.JSONObject

/**
 * A null role returns false. Both strings match UserRole constant names.
 */
fun String?.isBusinessUser(): Boolean {
    return this == "BUSINESS_USER" ||
            this == "BUSINESS_USER_MANUAL"
}


/**
 * Returns null if the text is not a JSON object or has neither key. Parse errors are swallowed.
 */
internal fun getErrorMessage(message: String): String? {
    var errorMessage: String? = null
    try {
        val jsonObject = JSONObject(message
            .removePrefix("[")
            .removePrefix("]")
        )
        if (jsonObject.has("reason")) {
            errorMessage = jsonObject.getString("reason")
        }
        // "message" takes precedence over "reason" when both are present
        if (jsonObject.has("message")) {
            errorMessage = jsonObject.getString("message")
        }
    } catch (e: JSONException) {
    }
    return errorMessage
}

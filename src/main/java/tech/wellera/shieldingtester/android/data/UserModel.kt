/*
 * Holds a user record mapped from JSON keys, a role test on nullable text, and a helper that pulls
 * an error text out of a JSON reply.
 */
package tech.wellera.shieldingtester.android.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

/**
 * Every field is nullable, so a key missing from the JSON leaves its field null.
 */
data class UserModel(
    @SerializedName("mail") val mail: String?,
    @SerializedName("role") val role: String?,
    @SerializedName("dt_create") val dt_create: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("count_test") var count_test: Int?,
    @SerializedName("date_test") var initialDate: String?
) : Serializable

/**
 * A null receiver gives false, and so does USER or text in another case.
 */
fun String?.isBusinessUser(): Boolean {
    return this == "BUSINESS_USER" ||
            this == "BUSINESS_USER_MANUAL"
}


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
    // The result is null when the text is not a JSON object or has neither key.
    return errorMessage
}

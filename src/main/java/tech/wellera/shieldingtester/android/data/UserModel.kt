package tech.wellera.shieldingtester.android.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * SerializedName ties each field to its JSON key. date_test fills initialDate. Every field is
 * nullable, so a missing key gives null.
 */
data class UserModel(
    @SerializedName("mail") val mail: String?,
    @SerializedName("role") val role: String?,
    @SerializedName("dt_create") val dt_create: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("count_test") var count_test: Int?,
    @SerializedName("date_test") var initialDate: String?
) : Serializable

/*
 * Gson-mapped test count that defaults to 0, with an optional Long date.
 */
package tech.wellera.shieldingtester.android.data

import com.google.gson.annotations.SerializedName

data class UserTestCount(
    @SerializedName("count") var count: Int = 0,
    @SerializedName("date") val initialDate: Long? = null
)

/*
 * Hosts the fragment-based UI and also serves as the store for session data in SharedPreferences
 * obtained from Koin. parseJWT decodes a token's claims into a UserModel, saves it as JSON under
 * "user_sp" and keeps the raw token under "refresh_token". Test counts are kept in a separate JSON
 * entry keyed by "test_count" plus the user's mail. addTestCount and updateTestCount write that
 * entry and then copy the count into the stored user, so the two records match only while a user
 * is stored.
 */
package tech.wellera.shieldingtester.android

import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.appsflyer.AppsFlyerLib
import com.auth0.android.jwt.JWT
import com.google.gson.Gson
import org.koin.android.ext.android.getKoin
import tech.wellera.shieldingtester.android.data.UserModel
import tech.wellera.shieldingtester.android.data.UserTestCount

class MainActivity : AppCompatActivity() {
    /**
     * Resolved from Koin's root scope on first use, so Koin must already be started; the
     * synchronized lazy gives concurrent first accesses a single instance.
     */
    private val sp by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().scopeRegistry.rootScope.get<SharedPreferences>()
    }

    companion object {
        private val appFlyerDevKey: String = "YOUR_APPSFLYER_DEV_KEY"
        private val appFlyerCustomerId: String = "YOUR_APPSFLYER_DEV_KEY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        AppsFlyerLib.getInstance().start(this, appFlyerDevKey)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // With an empty back stack the press is swallowed: super is not called, so the activity
        // does not finish.
        if (supportFragmentManager.backStackEntryCount != 0)
            supportFragmentManager.popBackStack()
    }

    fun parseJWT(token: String) {
        // Only claim parsing uses the stripped token; the token stored at the end keeps any
        // "Bearer " prefix.
        val stringToken = token.removePrefix("Bearer ")
        val jwt = JWT(stringToken)

        val sub = getField(jwt, "sub")
        val role = getField(jwt, "role")
        val status = getField(jwt, "status")
        val exp = getField(jwt, "exp")
        // A missing or non-numeric count claim becomes 0, e.g. "7" gives 7 but "seven" gives 0.
        val count = getField(jwt, "count")?.toIntOrNull() ?: 0
        val dateTest = getField(jwt, "date_test")

        updateUser(
            UserModel(
                mail = sub,
                role = role,
                dt_create = exp,
                status = status,
                count_test = count,
                initialDate = dateTest
            )
        )
        updateJWTToken(token)
    }

    private fun getField(jwt: JWT, key: String): String? {
        return jwt.getClaim(key).asString()
    }



    fun getJWTToken(): String? {
        return sp.getString("refresh_token", null)
    }

    private fun updateJWTToken(jwt: String) {
        with(sp.edit()) {
            putString("refresh_token", jwt)
            apply()
        }
    }

    fun deleteJWTToken() {
        sp.edit()
            .remove("refresh_token")
            .apply()
    }

    private fun updateUser(user: UserModel) {
        val json = Gson().toJson(user)
        with(sp.edit()) {
            putString("user_sp", json)
            apply()
        }
    }

    @Suppress("VIRTUAL_MEMBER_HIDDEN")
    fun getUser(): UserModel? {
        val userJson = sp.getString("user_sp", null)
        // A missing entry and an empty string both mean there is no stored user.
        return if (userJson.isNullOrEmpty()) {
            null
        } else {
            Gson().fromJson(userJson, UserModel::class.java)
        }
    }

    fun getUserTestCount(): UserTestCount {
        val user = getUser()
        val mail = user?.mail

        // The mail is appended as text, so with no stored user the key becomes "test_countnull".
        val userTestJson = sp.getString("test_count" + mail, null)
        // Gson returns null for a null string, so a missing entry yields a default-constructed
        // UserTestCount.
        return Gson().fromJson(userTestJson, UserTestCount::class.java) ?: UserTestCount()
    }

    fun addTestCount() {
        val user = getUser()
        val userTestCount = getUserTestCount()

        // E.g. a stored count of 2 with no initialDate becomes count 3 with initialDate set to the
        // current time; an existing initialDate is kept.
        val uTCUpdated = UserTestCount(
            count = userTestCount.count.plus(1),
            initialDate = userTestCount.initialDate ?: System.currentTimeMillis()
        )
        val json = Gson().toJson(uTCUpdated)
        with(sp.edit()) {
            putString("test_count" + user?.mail, json)
            apply()
        }
        // Mirrors the new count into the user record, but only when a user is stored.
        user?.apply {
            count_test = uTCUpdated.count
            updateUser(this)
        }
    }

    /**
     * Overwrites the per-user count entry with the given values as they are, then mirrors the
     * count into the user the same way addTestCount does.
     */
    fun updateTestCount(userTestCount: UserTestCount) {
        val user = getUser()

        val uTCUpdated = UserTestCount(
            count = userTestCount.count,
            initialDate = userTestCount.initialDate
        )
        val json = Gson().toJson(uTCUpdated)
        with(sp.edit()) {
            putString("test_count" + user?.mail, json)
            apply()
        }
        user?.apply {
            count_test = uTCUpdated.count
            updateUser(this)
        }
    }

    /**
     * Removes only the user record; the token and the per-user test count entries remain.
     */
    fun deleteUser() {
        sp.edit()
            .remove("user_sp")
            .apply()
    }
}

/*
 * Builds one shared OkHttpClient and two Retrofit instances, one for the app backend and one for a
 * connectivity check. Each wrapper turns plain arguments into a request body and forwards to
 * RestApi, returning the raw Response. Callers can pass such a call to safeApiCall to get an
 * HttpResult. The backend Retrofit and both RestApi proxies are created lazily on first use.
 */
package tech.wellera.shieldingtester.android.domain.rest

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tech.wellera.shieldingtester.android.data.ApiErrorModel
import tech.wellera.shieldingtester.android.data.UserModel
import tech.wellera.shieldingtester.android.data.UserTestCount

object NetworkClient {

    /**
     * Level NONE keeps the interceptor attached but silent; raising it enables logging for both
     * Retrofit instances.
     */
    private val loggingInterceptor = HttpLoggingInterceptor()
        .apply { level = HttpLoggingInterceptor.Level.NONE }

    /**
     * Shared by both Retrofit instances, so the 1000 ms connect timeout applies to backend and
     * connectivity calls alike.
     */
    private val client : OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(1000, TimeUnit.MILLISECONDS)
        .addInterceptor(loggingInterceptor)
        .build()

    /**
     * The base URL comes from the backend.url system property, read when first needed, with a
     * fixed fallback if unset.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("backend.url", "http://203.0.113.10/"))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
    /**
     * Built eagerly and public; within this object only getConnection uses it, through googleApi.
     */
    val connectionClient: Retrofit = Retrofit.Builder()
        .baseUrl("https://clients3.google.com/generate_204/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    private val googleApi: RestApi by lazy {
        connectionClient.create(RestApi::class.java)
    }

    private val api: RestApi by lazy {
        retrofit.create(RestApi::class.java)
    }

    suspend fun postRegistration(mail: String, password: String): Response<Void> {
        return api.registration(RegistrationBody(mail, password))
    }

    suspend fun googleRegistration(id: String): Response<Void> {
        return api.googleRegistration(id)
    }

    suspend fun sendVerificationCode(mail: String, code: String): Response<Void> {
        // code.toInt() throws NumberFormatException for non-numeric or oversized codes before any
        // request is sent, as in the other code-taking methods.
        return api.verificationCode(VerificationBody(mail, code.toInt()))
    }

    suspend fun login(mail: String, password: String): Response<Void> {
        return api.login(RegistrationBody(mail, password))
    }

    suspend fun googleLogin(googleId: String): Response<Void> {
        return api.googleLogin(googleId)
    }

    suspend fun deleteUser(
        jwtToken: String,
        mail: String
    ): Response<Void> {
        return api.delete(jwtToken, MailBody(mail))
    }

    suspend fun resetPassword(mail: String) : Response<MailBody> {
        return api.resetPassword(MailBody(mail))
    }

    suspend fun sendPasswordVerificationCode(mail: String, code: String) : Response<MailBody>{
        return api.resetPasswordVerification(VerificationBody(mail, code.toInt()))
    }

    suspend fun setNewPassword(mail: String, code: String, password: String) : Response<Void>{
        return api.newPassword(NewPasswordBody(mail, code.toInt(), password))
    }

    suspend fun getUser(jwtToken: String, mail: String) : Response<UserModel>{
        return api.getUser(jwtToken, mail)
    }

    suspend fun addTest(jwtToken: String) : Response<UserTestCount>{
        return api.addTestCount(jwtToken)
    }

    suspend fun changeRole(jwtToken: String, role: ChangeRoleBody): Response<Void> {
        return api.changeRole(jwtToken, role)
    }

    suspend fun getConnection(): Response<Unit> {
        return googleApi.getConnection()
    }

    suspend fun <T : Any> safeApiCall(
        call: suspend () -> Response<T>
    ): HttpResult<T> {
        try {
            val response = call()
            // Success needs a 2xx status and a non-null body; a 2xx with no body lands in Error
            // with its real status code.
            return if (response.isSuccessful && response.body() != null) {
                HttpResult.Success(response.body()!!, response.code(), response.headers())
            } else {
                HttpResult.Error(ApiErrorModel(response.errorBody()?.string() ?: "", response.code()))
            }
        } catch (e: CancellationException) {
            // A cancelled scope stops the call instead of turning it into an error result.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            // Code 0 marks a failure with no HTTP response, such as a timeout, with the exception
            // text as the message.
            return HttpResult.Error(ApiErrorModel(e.toString(), 0))
        }
    }

}

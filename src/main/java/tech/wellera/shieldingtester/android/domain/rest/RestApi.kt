/*
 * Declares the Retrofit calls to the user server as suspend functions that return the raw
 * Response, so callers read the status code and body themselves. Authorized calls carry a token in
 * the AUTHORIZATION header, and registration and login both post a RegistrationBody. The password
 * reset takes three calls: the first sends a mail, the second the mail with a code, and the third
 * the mail, the code and the new password.
 */
package tech.wellera.shieldingtester.android.domain.rest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import tech.wellera.shieldingtester.android.data.UserModel
import tech.wellera.shieldingtester.android.data.UserTestCount

interface RestApi {

    //Проверка работы соединения с сервером
    @GET("/")
    @Headers("User-Agent: Android", "Connection: close")
    suspend fun getConnection(): Response<Unit>

    @PUT("users/changerole")
    suspend fun changeRole(
        @Header("AUTHORIZATION") jwtToken: String,
        @Body changeRoleBody: ChangeRoleBody
    ): Response<Void>

    @Headers("Content-Type: application/json")
    @POST("users/delete")
    suspend fun delete(
        @Header("AUTHORIZATION") jwtToken: String,
        @Body deleteBody: MailBody
    ): Response<Void>

    /**
     * Registration and login with Google send the Google id in the AUTHORIZATION header and no
     * body.
     */
    @Headers("Content-Type: application/json")
    @POST("users/google/reg")
    suspend fun googleRegistration(@Header("AUTHORIZATION") googleId: String): Response<Void>

    @Headers("Content-Type: application/json")
    @POST("users/google/login")
    suspend fun googleLogin(@Header("AUTHORIZATION") googleId: String): Response<Void>

    @PUT("users/addtest")
    suspend fun addTestCount(@Header("AUTHORIZATION") jwtToken: String): Response<UserTestCount>

    @Headers("Content-Type: application/json")
    @POST("users/registration")
    suspend fun registration(@Body registrationBody: RegistrationBody): Response<Void>

    @Headers("Content-Type: application/json")
    @PUT("users/registration/verification")
    suspend fun verificationCode(@Body verificationBody: VerificationBody): Response<Void>

    @Headers("Content-Type: application/json")
    @POST("users/login")
    suspend fun login(@Body registrationBody: RegistrationBody): Response<Void>

    /**
     * The mail goes as a query parameter, giving users/me?mail=..., while the token still goes in
     * the header.
     */
    @GET("users/me")
    suspend fun getUser(
        @Header("AUTHORIZATION") jwtToken: String,
        @Query("mail") mail: String
    ): Response<UserModel>

    @Headers("Content-Type: application/json")
    @PUT("users/reset/password")
    suspend fun resetPassword(@Body resetPasswordBody: MailBody): Response<MailBody>

    @Headers("Content-Type: application/json")
    @PUT("users/reset/password/verification")
    suspend fun resetPasswordVerification(@Body verificationBody: VerificationBody): Response<MailBody>

    @Headers("Content-Type: application/json")
    @PUT("users/reset/password/newpassword")
    suspend fun newPassword(@Body newPasswordBody: NewPasswordBody): Response<Void>

}

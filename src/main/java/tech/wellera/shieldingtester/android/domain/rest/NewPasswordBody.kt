/*
 * Request body for RestApi.newPassword: the mail, its verification code and the new password.
 */
package tech.wellera.shieldingtester.android.domain.rest

import androidx.annotation.Keep

@Keep
data class NewPasswordBody(
    val mail: String,
    val verification_code: Int,
    val password: String,
)

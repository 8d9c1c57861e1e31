/*
 * Mail and code body that both verification calls in RestApi send.
 */
package tech.wellera.shieldingtester.android.domain.rest

import androidx.annotation.Keep

@Keep
data class VerificationBody(
    val mail: String,
    val verification_code: Int,
)

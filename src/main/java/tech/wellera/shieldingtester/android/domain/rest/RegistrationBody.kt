/*
 * Mail and password body that both the registration and login calls in RestApi send.
 */
package tech.wellera.shieldingtester.android.domain.rest

import androidx.annotation.Keep

@Keep
data class RegistrationBody(val mail: String, val password: String)

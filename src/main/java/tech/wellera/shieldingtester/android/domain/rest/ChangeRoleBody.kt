/*
 * Request body carrying a mail address and the role to assign.
 */
package tech.wellera.shieldingtester.android.domain.rest

data class ChangeRoleBody(
    val mail: String,
    val role: String
)

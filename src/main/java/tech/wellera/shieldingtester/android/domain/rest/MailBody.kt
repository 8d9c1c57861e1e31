/*
 * Request body holding only a mail address, also used as a response type.
 */
package tech.wellera.shieldingtester.android.domain.rest

data class MailBody(val mail: String)

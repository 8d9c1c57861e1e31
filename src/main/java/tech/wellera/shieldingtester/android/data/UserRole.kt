/*
 * Names the three roles; isBusinessUser matches the two business names as text.
 */
package tech.wellera.shieldingtester.android.data

enum class UserRole {
    BUSINESS_USER,
    USER,
    BUSINESS_USER_MANUAL
}

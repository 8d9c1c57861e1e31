package tech.wellera.shieldingtester.android.data

/**
 * An error answer of the backend: the raw error body (or an exception's text) and the HTTP code,
 * 0 or 500 when no answer came.
 */
data class ApiErrorModel(val message: String?, val code: Int) {
    /**
     * The server's "message" (or "reason") from a JSON error body; any other text as it came.
     */
    val serverErrorMessage: String?
        get() = message?.let { getErrorMessage(it) ?: it }
}

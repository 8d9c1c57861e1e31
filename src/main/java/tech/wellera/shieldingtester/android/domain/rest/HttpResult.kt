package tech.wellera.shieldingtester.android.domain.rest

import okhttp3.Headers
import tech.wellera.shieldingtester.android.data.ApiErrorModel

/**
 * Error covers both non-2xx responses and exceptions thrown during the call; see safeApiCall.
 */
sealed class HttpResult<out T : Any?> {
    /**
     * Class для получения ошибок
     */
    data class Error(val apiError: ApiErrorModel) : HttpResult<Nothing>()

    /**
     * Class получения успешных ответов
     * @param code Код ответа
     * @param headers Заголовки ответа
     */
    data class Success<out T : Any>(val data: T, val code: Int, val headers: Headers) :
        HttpResult<T>()

    /**
     * Success that carries no body, only the status code and headers.
     */
    data class PostSuccess(val code: Int, val headers: Headers) : HttpResult<Nothing>()
}

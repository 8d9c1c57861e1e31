/*
 * A view model that runs the app's account, password, user, test-count, role and connectivity
 * requests through NetworkClient and hands each outcome to the UI as a flow. A successful call
 * sends one value into that operation's own Channel, which is exposed through receiveAsFlow. The
 * value is usually the Authorization response header, or otherwise the response body. Every failed
 * response and unexpected exception goes to the shared callError flow instead. All methods except
 * deleteAccount suspend in the caller's coroutine, and because the channels are rendezvous, a call
 * does not finish until a collector takes its result.
 */
package tech.wellera.shieldingtester.android.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.EOFException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import tech.wellera.shieldingtester.android.data.ApiErrorModel
import tech.wellera.shieldingtester.android.data.UserModel
import tech.wellera.shieldingtester.android.data.UserTestCount
import tech.wellera.shieldingtester.android.domain.rest.ChangeRoleBody
import tech.wellera.shieldingtester.android.domain.rest.HttpResult
import tech.wellera.shieldingtester.android.domain.rest.MailBody
import tech.wellera.shieldingtester.android.domain.rest.NetworkClient
import tech.wellera.shieldingtester.android.helpers.ConnectionType
import tech.wellera.shieldingtester.android.ui.ConnectionState

class ApiViewModel: ViewModel() {
    /**
     * With no replay or buffer, emit waits for every current subscriber and drops the error
     * outright when nobody collects; every request method in this class reports its failures here.
     */
    val callError =  MutableSharedFlow<ApiErrorModel>()
    /**
     * No method of this class emits to this flow; it is public so that other code can publish to
     * it.
     */
    val googleSignInEmail = MutableSharedFlow<String>()

    /**
     * Each Channel here uses the default rendezvous capacity, so send suspends the calling method
     * until a collector receives the value, and receiveAsFlow gives each value to only one
     * collector even when several collect.
     */
    private val _registration = Channel<String>()
    val registration = _registration.receiveAsFlow()

    private val _isValidVerificationCode = Channel<String>()
    val isValidVerificationCode = _isValidVerificationCode.receiveAsFlow()

    private val _login = Channel<String>()
    val login = _login.receiveAsFlow()

    private val _deleteAccount = Channel<String>()
    val deleteAccount = _deleteAccount.receiveAsFlow()

    private val _userRoleUpdated = Channel<String>()
    val userRoleUpdated = _userRoleUpdated.receiveAsFlow()


    private val _passwordReseted = Channel<MailBody>()
    val passwordReseted = _passwordReseted.receiveAsFlow()


    private val _passwordResetConfirmed = Channel<MailBody>()
    val passwordResetConfirmed = _passwordResetConfirmed.receiveAsFlow()

    private val _newPasswordHasBeenSet = Channel<String>()
    val newPasswordHasBeenSet = _newPasswordHasBeenSet.receiveAsFlow()

    private val _userModel = Channel<UserModel>()
    val userModelFlow = _userModel.receiveAsFlow()

    private val _userTestCount = Channel<UserTestCount>()
    val userTestCount = _userTestCount.receiveAsFlow()

    private val connectionStateChannel = Channel<ConnectionState>()
    val connectionStateFlow = connectionStateChannel.receiveAsFlow()

    /**
     * Starts as CELL, and no method of this class changes it.
     */
    val connectionType = MutableStateFlow(ConnectionType.CELL)

    /**
     * Hits the same postRegistration endpoint as registration but only reports failures; a
     * successful response sends nothing to any channel.
     */
    suspend fun getRegistrationCode(mail: String, password: String) {
        try {
            val result = NetworkClient.postRegistration(mail, password)
            if (!result.isSuccessful) {
                callError.emit(ApiErrorModel(result.errorBody()?.string(), result.code()))
            }
        } catch (e: Exception) {
            safeErrorProcessing(e)
        }
    }

    suspend fun registration(mail: String, password: String) {
        try {
            val result = NetworkClient.postRegistration(mail, password)
            if (result.isSuccessful) {
                // A missing Authorization header still sends a value, the empty string, so
                // collectors are resumed either way.
                _registration.send(result.headers()["Authorization"] ?: "")
            } else {
                callError.emit(ApiErrorModel(result.errorBody()?.string(), result.code()))
            }
        } catch (e: Exception) {
            safeErrorProcessing(e)
        }
    }

    suspend fun googleRegistration(id: String) {
        try {
            val result = NetworkClient.googleRegistration(id)
            if (result.isSuccessful) {
                // Shares _registration with the mail flow, so one collector handles both kinds of
                // sign-up.
                _registration.send(result.headers()["Authorization"] ?: "")
            } else {
                callError.emit(ApiErrorModel(result.errorBody()?.string(), result.code()))
            }
        } catch (e: Exception) {
            safeErrorProcessing(e)
        }
    }

    suspend fun sendVerificationCode(mail: String, code: String) {
        try {
            val result = NetworkClient.sendVerificationCode(mail, code)
            if (result.isSuccessful) {
                _isValidVerificationCode.send(result.headers()["Authorization"] ?: "")
            } else {
                callError.emit(ApiErrorModel(result.errorBody()?.string(), result.code()))
            }
        } catch (e: Exception) {
            safeErrorProcessing(e)
        }
    }

    suspend fun login(mail: String, password: String) {
        try {
            val result = NetworkClient.login(mail, password)
            if (result.isSuccessful) {
                // googleLogin also sends into _login, so the login flow carries the token from
                // both mail and Google logins.
                _login.send(result.headers()["Authorization"] ?: "")
            } else {
                callError.emit(ApiErrorModel(result.errorBody()?.string(), result.code()))
            }
        } catch (e: Exception) {
            safeErrorProcessing(e)
        }
    }

    suspend fun googleLogin(id: String) {
        try {
            val result = NetworkClient.googleLogin(id)
            if (result.isSuccessful) {
                _login.send(result.headers()["Authorization"] ?: "")
            } else {
                callError.emit(ApiErrorModel(result.errorBody()?.string(), result.code()))
            }
        } catch (e: Exception) {
            safeErrorProcessing(e)
        }
    }

    suspend fun resetPassword(mail: String) {
        try {
            val result = NetworkClient.resetPassword(mail)
            if (result.isSuccessful) {
                // A successful response whose body is null ends the call quietly, with nothing
                // sent and no error emitted.
                result.body()?.let { _passwordReseted.send(it) }
            } else {
                callError.emit(ApiErrorModel(result.errorBody()?.string(), result.code()))
            }
        } catch (e: Exception) {
            safeErrorProcessing(e)
        }
    }

    suspend fun sendPasswordVerificationCode(mail: String, code: String) {
        try {
            val result = NetworkClient.sendPasswordVerificationCode(mail, code)
            if (result.isSuccessful) {
                // As in resetPassword, a successful response with an empty body sends nothing.
                result.body()?.let { _passwordResetConfirmed.send(it) }
            } else {
                callError.emit(ApiErrorModel(result.errorBody()?.string(), result.code()))
            }
        } catch (e: Exception) {
            safeErrorProcessing(e)
        }
    }

    suspend fun setNewPassword(mail: String, code: String, password: String) {
        try {
            val result = NetworkClient.setNewPassword(mail, code, password)
            if (result.isSuccessful) {
                // Sends the Authorization header of the response, or the empty string when it is
                // absent, after the mail, code and new password are accepted.
                _newPasswordHasBeenSet.send(result.headers()["Authorization"] ?: "")
            } else {
                callError.emit(ApiErrorModel(result.errorBody()?.string(), result.code()))
            }
        } catch (e: Exception) {
            safeErrorProcessing(e)
        }
    }

    suspend fun getUser(jwt: String, mail: String) {
        try {
            // safeApiCall wraps the request and yields an HttpResult, not a raw response;
            // exceptions it lets escape are still caught by the outer try.
            val response = NetworkClient.safeApiCall {
                NetworkClient.getUser(jwt, mail)
            }
            // Error passes its ready-made ApiErrorModel through unchanged, Success with null data
            // sends nothing, and any other HttpResult variant is ignored.
            when(response) {
                is HttpResult.Error -> callError.emit(response.apiError)
                is HttpResult.Success -> {
                    response.data?.let {
                        _userModel.send(it)
                    }
                }
                else -> Unit
            }
        } catch (e: Exception) {
            safeErrorProcessing(e)
        }
    }

    suspend fun addTestCount(jwt: String) {
        try {
            val response = NetworkClient.addTest(jwt)
            if (response.isSuccessful) {
                response.body()?.let {
                    _userTestCount.send(it)
                }
            } else {
                callError.emit(ApiErrorModel(response.errorBody()?.string(), response.code()))
            }
        } catch (e: Exception) {
            // An EOFException ends the call with no error and no count sent; every other exception
            // goes to safeErrorProcessing.
            if (e is EOFException) return // It's ok
            safeErrorProcessing(e)
        }
    }

    /**
     * Sends the requested role with the given token; on success the Authorization header, or the
     * empty string, goes to userRoleUpdated.
     */
    suspend fun changeRoleBody(jwtToken: String, role: ChangeRoleBody) {
        try {
            val result = NetworkClient.changeRole(jwtToken, role)
            if (result.isSuccessful){
                _userRoleUpdated.send(result.headers()["Authorization"] ?: "")
            } else {
                callError.emit(ApiErrorModel(result.errorBody()?.string(), result.code()))
            }
        } catch (e: Exception) {
            safeErrorProcessing(e)
        }
    }

    fun deleteAccount(jwt: String, mail: String) {
        // Unlike the other requests this is not a suspend function; it returns at once, and the
        // launched work is cancelled if the view model is cleared before it ends.
        viewModelScope.launch {
            try {
                val result = NetworkClient.deleteUser(jwt, mail)
                if (result.isSuccessful) {
                    // The mail address that was passed in is echoed back as the success value, not
                    // anything read from the response.
                    _deleteAccount.send(mail)
                } else {
                    callError.emit(ApiErrorModel(result.errorBody()?.string(), result.code()))
                }
            } catch (e: Exception) {
                safeErrorProcessing(e)
            }
        }
    }

    // Reports an unexpected exception as a 500 error with its message
    private suspend fun safeErrorProcessing(e: Exception) {
        // For example, a SocketTimeoutException becomes an ApiErrorModel with code 500 and the
        // exception's localized message, which can be null.
        callError.emit(ApiErrorModel(code = 500, message = e.localizedMessage))
    }

    suspend fun setConnectionState(state: ConnectionState) {
        // Suspends until a collector of connectionStateFlow receives the state.
        connectionStateChannel.send(state)
    }

    // Probes the backend with a dummy Google registration and maps the response to a connection state
    suspend fun checkConnection() {
        try {
            val response = NetworkClient.googleRegistration("test")
            // The response code picks the state: 401 means TESTING and 500 means PREPARATION,
            // while any other code, for example 200 or 403, falls to BLOCKED.
            when (response.code()) {
                401 -> connectionStateChannel.send(ConnectionState.TESTING)
                500 -> {
                    // The server's error is emitted before the state is sent, so callError
                    // subscribers receive it first, and the state waits until they have.
                    callError.emit(ApiErrorModel(response.errorBody()?.string(), response.code()))
                    connectionStateChannel.send(ConnectionState.PREPARATION)
                }
                else -> connectionStateChannel.send(ConnectionState.BLOCKED)
            }
        } catch (e: Exception) {
            // Refused or timed-out connections and failed host lookups mark the backend as
            // blocked; any other exception is logged and leaves the state unchanged.
            if (e is ConnectException || e is SocketTimeoutException || e is UnknownHostException) {
                connectionStateChannel.send(ConnectionState.BLOCKED)
            }
            // The exception is logged in every case, including the cases that have just set
            // BLOCKED.
            Log.d("Error", e.toString())
        }
    }
}

package net.torveza.mealieshopping.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import net.torveza.mealieshopping.data.remote.UrlNormalizer
import retrofit2.HttpException

/**
 * Login / settings form logic.
 *
 * It validates and normalises the URL + token locally, then calls [probe]
 * to confirm the credentials with the server before [save] persists them.
 * A failed probe never reaches [save], so a bad token never replaces the
 * previously-saved credentials.
 *
 * On submit failure, [UiState.error] carries a structured [LoginError] (not a
 * display string) so the UI layer owns localization.
 */
class LoginViewModel(
    private val probe: suspend (baseUrl: String, token: String) -> Result<Unit>,
    private val save: suspend (baseUrl: String, token: String) -> Unit,
) : ViewModel() {

    enum class LoginError {
        INVALID_URL, MISSING_TOKEN, UNAUTHORIZED, NETWORK, SERVER, UNKNOWN
    }

    data class UiState(
        val url: String = "",
        val token: String = "",
        val isSubmitting: Boolean = false,
        val error: LoginError? = null,
    )

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    /**
     * Editing either field clears any error shown from the last submit.
     */
    fun onUrlChange(value: String) = _state.update { it.copy(url = value, error = null) }
    fun onTokenChange(value: String) = _state.update { it.copy(token = value, error = null) }

    fun submit() {
        // A submit made while a probe is running is ignored.
        if (_state.value.isSubmitting) return

        val baseUrl = UrlNormalizer.normalize(_state.value.url)
        if (baseUrl == null) {
            _state.update { it.copy(error = LoginError.INVALID_URL) }
            return
        }
        // A whitespace-only token counts as missing. The trimmed value is what gets probed and
        // saved.
        val token = _state.value.token.trim()
        if (token.isEmpty()) {
            _state.update { it.copy(error = LoginError.MISSING_TOKEN) }
            return
        }

        viewModelScope.launch {
            _state.update { it.copy(isSubmitting = true, error = null) }
            val result = probe(baseUrl, token)
            // A failure returns before save, so previously saved credentials stay untouched.
            result.exceptionOrNull()?.let { t ->
                _state.update { it.copy(isSubmitting = false, error = t.toLoginError()) }
                return@launch
            }
            save(baseUrl, token)
            // Reset so the form's loading state clears.
            _state.value = UiState()
        }
    }

    private fun Throwable.toLoginError(): LoginError = when {
        // Only 401 maps to UNAUTHORIZED. Any other HTTP status, such as 403 or 500, maps to
        // SERVER.
        this is HttpException && code() == 401 -> LoginError.UNAUTHORIZED
        this is HttpException -> LoginError.SERVER
        // HttpException is checked first, so this catches only transport failures.
        this is IOException -> LoginError.NETWORK
        else -> LoginError.UNKNOWN
    }
}

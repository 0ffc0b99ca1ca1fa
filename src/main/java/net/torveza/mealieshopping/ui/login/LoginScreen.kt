package net.torveza.mealieshopping.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import net.torveza.mealieshopping.R
import net.torveza.mealieshopping.di.AppContainer
import net.torveza.mealieshopping.ui.login.LoginViewModel.LoginError

@Composable
fun LoginScreen(container: AppContainer) {
    val viewModel = viewModel {
        LoginViewModel(probe = container::probeCredentials, save = container.settingsStore::save)
    }
    val state by viewModel.state.collectAsStateWithLifecycle()
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.login_title), style = MaterialTheme.typography.headlineSmall)
        Text(stringResource(R.string.login_subtitle), style = MaterialTheme.typography.bodyMedium)
        OutlinedTextField(
            value = state.url,
            onValueChange = viewModel::onUrlChange,
            label = { Text(stringResource(R.string.login_url_label)) },
            placeholder = { Text(stringResource(R.string.login_url_placeholder)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = state.token,
            onValueChange = viewModel::onTokenChange,
            label = { Text(stringResource(R.string.login_token_label)) },
            placeholder = { Text(stringResource(R.string.login_token_placeholder)) },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth(),
        )
        state.error?.let {
            Text(stringResource(it.messageRes()), color = MaterialTheme.colorScheme.error)
        }
        Button(
            onClick = viewModel::submit,
            enabled = !state.isSubmitting,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(R.string.login_button))
        }
    }
}

private fun LoginError.messageRes(): Int = when (this) {
    LoginError.INVALID_URL -> R.string.error_invalid_url
    LoginError.MISSING_TOKEN -> R.string.error_missing_token
    LoginError.UNAUTHORIZED -> R.string.error_unauthorized
    LoginError.NETWORK -> R.string.error_network
    LoginError.SERVER -> R.string.error_server
    LoginError.UNKNOWN -> R.string.error_unknown
}

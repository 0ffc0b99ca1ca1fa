/*
 * Chooses the app's top-level screen from a login flag read from the container's settings store. A
 * spinner shows until the first value arrives, then the login screen or the shopping list. Logout
 * clears the settings store, and the screen changes only when the observed flag changes.
 */
package net.torveza.mealieshopping.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import net.torveza.mealieshopping.di.AppContainer
import net.torveza.mealieshopping.ui.list.ShoppingListScreen
import net.torveza.mealieshopping.ui.login.LoginScreen

@Composable
fun MealieRoot(container: AppContainer) {
    // Nullable so that "not loaded yet" can be told apart from "logged out"
    val loginFlow = remember(container) {
        // remember keyed on container keeps the same flow across recompositions, so collection is
        // not restarted each time.
        container.settingsStore.isLoggedIn().map<Boolean, Boolean?> { it }
    }
    val loggedIn by loginFlow.collectAsStateWithLifecycle(initialValue = null)
    // This scope belongs to this composable, so a pending clear is cancelled if MealieRoot leaves
    // composition.
    val scope = rememberCoroutineScope()
    when (loggedIn) {
        null -> LoadingScreen()
        false -> LoginScreen(container = container)
        true -> ShoppingListScreen(container = container, onLogout = {
            scope.launch { container.settingsStore.clear() }
        })
    }
}

@Composable
private fun LoadingScreen() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

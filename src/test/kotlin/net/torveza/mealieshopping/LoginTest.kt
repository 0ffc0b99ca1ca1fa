package net.torveza.mealieshopping

import android.os.Looper
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.torveza.mealieshopping.data.remote.UrlNormalizer
import net.torveza.mealieshopping.data.settings.settingsDataStore
import net.torveza.mealieshopping.di.AppContainer
import net.torveza.mealieshopping.ui.login.LoginViewModel
import net.torveza.mealieshopping.ui.login.LoginViewModel.LoginError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class LoginTest : AppTest() {
    private fun typeAndLogIn(url: String, token: String) {
        launch()
        waitForText(text(R.string.login_button))
        compose.onNodeWithText(text(R.string.login_url_label)).performTextInput(url)
        compose.onNodeWithText(text(R.string.login_token_label)).performTextInput(token)
        compose.onNodeWithText(text(R.string.login_button)).performClick()
    }

    @Test fun goodCredentialsOpenTheLists() {
        server.addItem(server.addList("Groceries"), "Milk")
        typeAndLogIn(" ${server.url}/ ", server.token)
        waitForText("Milk")
        compose.onNodeWithText("Groceries").assertExists()
        assertEquals(server.url, app.container.settingsStore.baseUrl)
        assertEquals("GET /api/users/self", server.requests.first())
    }

    @Test fun refusedTokenShowsUnauthorized() {
        typeAndLogIn(server.url, "wrong")
        waitForText(text(R.string.error_unauthorized))
        assertNull(app.container.settingsStore.token)
    }

    @Test fun logoutClearsCredentialsAndShowsLogin() {
        server.addList("Groceries")
        logIn()
        launch()
        waitForText("Groceries")
        compose.onNodeWithContentDescription(text(R.string.action_logout)).performClick()
        waitForText(text(R.string.login_button))
        val saved = AppContainer(app).settingsStore.apply { runBlocking { preload() } }
        assertNull(saved.baseUrl)
        assertNull(saved.token)
    }

    @Test fun urlIsNormalised() {
        assertEquals("http://127.0.0.1:9000", UrlNormalizer.normalize(" http://127.0.0.1:9000/ "))
        assertEquals("https://mealie.example", UrlNormalizer.normalize("mealie.example"))
        assertEquals("https://mealie.example/app", UrlNormalizer.normalize("https://mealie.example/app//"))
        assertNull(UrlNormalizer.normalize("ftp://mealie.example"))
        assertNull(UrlNormalizer.normalize("not a url"))
        assertNull(UrlNormalizer.normalize("  "))
    }

    /** Submits through the view model as LoginScreen builds it and waits for the outcome. */
    private fun submit(url: String, token: String): LoginError? {
        val vm = LoginViewModel(app.container::probeCredentials, app.container.settingsStore::save)
        vm.onUrlChange(url)
        vm.onTokenChange(token)
        vm.submit()
        while (vm.state.value.isSubmitting) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return vm.state.value.error
    }

    @Test fun invalidInputNeverReachesTheServer() {
        assertEquals(LoginError.INVALID_URL, submit("not a url", server.token))
        assertEquals(LoginError.MISSING_TOKEN, submit(server.url, "   "))
        assertTrue(server.requests.isEmpty())
    }

    @Test fun failedLoginsMapTheirErrorsAndKeepSavedCredentials() {
        logIn()
        assertEquals(LoginError.UNAUTHORIZED, submit(server.url, "wrong"))
        assertEquals(LoginError.SERVER, submit("${server.url}/elsewhere", server.token))
        server.stop()
        assertEquals(LoginError.NETWORK, submit(server.url, server.token))
        val fresh = AppContainer(app).settingsStore
        runBlocking { fresh.preload() }
        assertEquals(server.url, fresh.baseUrl)
        assertEquals(server.token, fresh.token)
    }

    @Test fun tokenIsStoredEncryptedAndReadBackByANewProcess() {
        assertNull(submit("${server.url}/", server.token))
        val stored = runBlocking { app.settingsDataStore.data.first() }.asMap().values.map { it.toString() }
        assertFalse(stored.any { server.token in it })
        val container = AppContainer(app)
        runBlocking { container.settingsStore.preload() }
        assertEquals(server.url, container.settingsStore.baseUrl)
        assertEquals(server.token, container.settingsStore.token)
        assertTrue(runBlocking { container.settingsStore.isLoggedIn().first() })
        assertTrue(container.repository() != null)
    }
}

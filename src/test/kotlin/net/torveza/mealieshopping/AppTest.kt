package net.torveza.mealieshopping

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import net.torveza.mealieshopping.data.settings.settingsDataStore
import net.torveza.mealieshopping.stubs.FakeAndroidKeyStore
import net.torveza.mealieshopping.stubs.MealieStubServer
import org.junit.After
import org.junit.Before
import org.junit.Rule

/** Each test starts with nothing saved, the keystore stand-in installed and a Mealie stand-in running. */
abstract class AppTest {
    @get:Rule val compose = createEmptyComposeRule()
    val app: MealieApp get() = ApplicationProvider.getApplicationContext()
    val server = MealieStubServer("test-token")

    @Before fun startStandIns() {
        FakeAndroidKeyStore.install()
        // The DataStore lives as long as the JVM, so what one test saved would reach the next.
        runBlocking { app.settingsDataStore.edit { it.clear() } }
        server.start()
    }

    @After fun stopServer() = server.stop()

    fun logIn() = runBlocking { app.container.settingsStore.save(server.url, server.token) }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    fun text(id: Int, vararg args: Any): String = app.getString(id, *args)

    fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }
}

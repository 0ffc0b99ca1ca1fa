package net.torveza.mealieshopping

import android.os.Looper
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
import org.robolectric.Shadows.shadowOf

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

    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * Closing the screen cancels its view models, and idling runs what they left on the main thread.
     * Else a DataStore edit could wait for a main looper that Robolectric resets, and the next edit would hang.
     */
    @After fun stopStandIns() {
        scenario?.close()
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
    }

    fun logIn() = runBlocking { app.container.settingsStore.save(server.url, server.token) }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }

    fun text(id: Int, vararg args: Any): String = app.getString(id, *args)

    fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }
}

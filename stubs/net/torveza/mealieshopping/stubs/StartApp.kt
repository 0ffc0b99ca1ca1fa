// The start: runs the app in its host, Robolectric (`mvn -q test -Dtest=StartApp`). It starts the
// keystore and Mealie stand-ins, launches MealieApp and MainActivity, and prints the server URL
// and token to log in with and what the screen shows (the Compose semantics tree).
package net.torveza.mealieshopping.stubs

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import net.torveza.mealieshopping.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        FakeAndroidKeyStore.install()
        val server = MealieStubServer("demo-token").apply {
            seedDemo()
            start()
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForIdle()
            println("Mealie stand-in: ${server.url}   token: ${server.token}")
            println(compose.onRoot().printToString())
        }
        server.stop()
    }
}

/** Two lists of a few items, one of them checked. */
fun MealieStubServer.seedDemo() {
    val groceries = addList("Groceries")
    listOf("Milk", "Bread", "Apples").forEach { addItem(groceries, it) }
    addItem(groceries, "Eggs", checked = true)
    val hardware = addList("Hardware")
    listOf("Nails", "Tape").forEach { addItem(hardware, it) }
}

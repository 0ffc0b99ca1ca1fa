/*
 * Robolectric tests of the home-screen shopping list widget. Each test seeds the stub server, logs
 * in, and renders the Glance widget into an AppWidgetHostView, then reads every text in it,
 * including rows held by list adapters. Whether a render fetches from the server depends on the
 * process-wide last-refresh timestamp. That timestamp is reset before each test and moved by hand
 * where a test needs a fetch or none. The last test drives refreshWidgetIfDue directly with chosen
 * clock values.
 */
package net.torveza.mealieshopping

import android.appwidget.AppWidgetHostView
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.glance.ExperimentalGlanceApi
import androidx.glance.appwidget.runComposition
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.torveza.mealieshopping.ui.widget.ShoppingListWidget
import net.torveza.mealieshopping.ui.widget.WIDGET_MAX_ITEMS
import net.torveza.mealieshopping.ui.widget.WIDGET_REFRESH_WINDOW_MS
import net.torveza.mealieshopping.ui.widget.lastWidgetRefreshAtMillis
import net.torveza.mealieshopping.ui.widget.refreshWidgetIfDue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class WidgetTest : AppTest() {
    /**
     * The timestamp is a top-level value shared by every test in the process. Resetting it keeps a
     * refresh in one test from holding back the fetch in the next.
     */
    @Before fun neverRefreshed() = lastWidgetRefreshAtMillis.set(Long.MIN_VALUE)

    @OptIn(ExperimentalGlanceApi::class)
    /** Renders the widget as a home screen does (collections apply only in a widget host) and waits for the frame that shows [expected]. */
    private fun render(vararg expected: String): View = runBlocking {
        withTimeout(10_000) {
            // Each recomposition emits a new frame, which is applied into a fresh host view. Early
            // frames may still lack loaded data, so frames are skipped until one contains every
            // expected string.
            ShoppingListWidget().runComposition(app)
                .map { it.apply(app, AppWidgetHostView(app)) }
                .first { view -> expected.all { it in texts(view) } }
        }
    }

    /**
     * Walks depth-first in layout order. List rows come from the adapter's getView for each
     * position, not from the view's children.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is AdapterView<*> -> (0 until view.adapter.count).flatMap { texts(view.adapter.getView(it, null, view)) }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun clickable(view: View): View? = if (view.hasOnClickListeners()) view
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { clickable(group.getChildAt(it)) } }

    private fun left(count: Int) = app.resources.getQuantityString(R.plurals.widget_items_left, count, count)
    private fun row(item: String) = text(R.string.widget_item_row, item)

    @Test fun showsTheActiveListOfTheLoggedInAppAndOpensIt() {
        val groceries = server.addList("Groceries")
        listOf("Milk", "Bread").forEach { server.addItem(groceries, it) }
        server.addItem(groceries, "Eggs", checked = true)
        logIn()
        val view = render("Groceries", left(2), row("Milk"), row("Bread"))
        assertFalse(row("Eggs") in texts(view))
        checkNotNull(clickable(view)).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test fun loggedOutAndNoLists() {
        render(text(R.string.widget_logged_out))
        logIn()
        render(text(R.string.widget_no_lists))
    }

    @Test fun showsTheListSelectedInTheApp() {
        server.addItem(server.addList("Groceries"), "Milk")
        val hardware = server.addList("Hardware")
        server.addItem(hardware, "Nails")
        logIn()
        runBlocking { app.container.selectedListStore.write(hardware) }
        render("Hardware", row("Nails"))
    }

    @Test fun moreUncheckedItemsThanHandedInAddAnOverflowRow() {
        val big = server.addList("Big")
        repeat(WIDGET_MAX_ITEMS + 3) { server.addItem(big, "Item $it") }
        logIn()
        // With 3 more items than the cap, the header counts all WIDGET_MAX_ITEMS + 3 unchecked
        // items, while the overflow row reports the 3 that are not drawn.
        val shown = texts(render(left(WIDGET_MAX_ITEMS + 3), text(R.string.widget_overflow_more, 3)))
        assertEquals(WIDGET_MAX_ITEMS, shown.count { it.startsWith(row("Item ").trim()) })
    }

    @Test fun anEmptyListReadsAsNotSyncedUntilItsItemsAreFetched() = runBlocking {
        val done = server.addList("Done")
        server.addItem(done, "Milk", checked = true)
        logIn()
        val repo = checkNotNull(app.container.repository())
        // refreshLists fetches the lists without their items. Setting the timestamp to now keeps
        // the render from fetching on its own, so the list reads as not synced.
        repo.refreshLists()
        lastWidgetRefreshAtMillis.set(System.currentTimeMillis())
        render(text(R.string.widget_not_synced))
        repo.refreshList(done)
        render(text(R.string.widget_empty))
        // Makes runBlocking yield Unit, since JUnit needs test methods that return nothing.
        Unit
    }

    @Test fun refreshesFromTheServerAtMostOncePerWindow() {
        val groceries = server.addList("Groceries")
        server.addItem(groceries, "Milk")
        logIn()
        render(row("Milk"))
        val served = server.requests.size
        server.addItem(groceries, "Tea")
        assertFalse(row("Tea") in texts(render(row("Milk"))))
        assertEquals(served, server.requests.size)
        // Moving the last refresh back one whole window makes the next render due, so it fetches
        // and shows Tea.
        lastWidgetRefreshAtMillis.addAndGet(-WIDGET_REFRESH_WINDOW_MS)
        render(row("Tea"))
    }

    @Test fun refreshWindowRules() = runBlocking {
        val last = AtomicLong(1_000)
        // The assertions take the window as 60_000 ms. A call 59_999 ms after the last refresh at
        // 1_000 is not due, one 60_000 ms after is due, and a due call records its time.
        assertFalse(refreshWidgetIfDue(last, 60_999, WIDGET_REFRESH_WINDOW_MS) {})
        assertTrue(refreshWidgetIfDue(last, 61_000, WIDGET_REFRESH_WINDOW_MS) {})
        assertEquals(61_000, last.get())
        // A throwing refresh still returns true, so the error never reaches the caller, and the
        // timestamp goes back to its earlier value.
        assertTrue(refreshWidgetIfDue(last, 200_000, WIDGET_REFRESH_WINDOW_MS) { error("offline") })
        assertEquals("a failed refresh releases its claim", 61_000, last.get())
    }
}

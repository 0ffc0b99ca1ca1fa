package net.torveza.mealieshopping

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ShoppingListTest : AppTest() {
    private lateinit var groceries: String
    private lateinit var hardware: String

    private fun seed() {
        groceries = server.addList("Groceries")
        listOf("Milk", "Bread").forEach { server.addItem(groceries, it) }
        listOf("Eggs", "Salt").forEach { server.addItem(groceries, it, checked = true) }
        hardware = server.addList("Hardware")
        server.addItem(hardware, "Nails")
        logIn()
    }

    private fun open(first: String = "Milk") {
        launch()
        waitForText(first)
    }

    private fun click(description: Int) = compose.onNodeWithContentDescription(text(description)).performClick()
    private fun clickText(text: String) = compose.onNodeWithText(text).performClick()
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y
    private fun waitUntil(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }
    private fun waitForGone(text: String) = waitUntil { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    private fun serverNotes(listId: String) = server.itemsOf(listId).map { it.getValue("note").jsonPrimitive.content }
    private fun serverChecked(note: String) = server.itemsOf(groceries)
        .first { it.getValue("note").jsonPrimitive.content == note }.getValue("checked").jsonPrimitive.content == "true"

    @Test fun opensOnTheFirstListWithUncheckedItemsFirst() {
        seed()
        open()
        compose.onNodeWithText("Groceries").assertExists()
        assertTrue(top("Milk") < top("Bread") && top("Bread") < top("Eggs"))
    }

    @Test fun switchingListShowsItsItemsAndIsKept() {
        seed()
        open()
        click(R.string.cd_switch_list)
        clickText("Hardware")
        waitForText("Nails")
        assertEquals(hardware, runBlocking { app.container.selectedListStore.read() })
    }

    @Test fun startsOnTheStoredListWhileItExists() {
        seed()
        runBlocking { app.container.selectedListStore.write(hardware) }
        open("Nails")
        compose.onNodeWithText("Hardware").assertExists()
    }

    @Test fun startsOnTheFirstListWhenTheStoredOneIsGone() {
        seed()
        runBlocking { app.container.selectedListStore.write("gone") }
        open("Milk")
    }

    @Test fun addSendsTheTrimmedTextAndIgnoresBlank() {
        seed()
        open()
        compose.onNodeWithText(text(R.string.main_add_placeholder)).performTextInput("  Butter  ")
        click(R.string.cd_add_item)
        waitUntil { "Butter" in serverNotes(groceries) }
        waitForText("Butter")
        compose.onNodeWithText(text(R.string.main_add_placeholder)).performTextInput("   ")
        click(R.string.cd_add_item)
        compose.waitForIdle()
        assertEquals(1, server.requests.count { it.startsWith("POST") })
    }

    @Test fun checkingChangesTheServerAndMovesTheRow() {
        seed()
        open()
        clickText("Milk")
        waitUntil { serverChecked("Milk") }
        waitUntil { top("Milk") > top("Bread") }
    }

    @Test fun failedCheckRollsBackAndSaysSo() {
        seed()
        open()
        server.stop()
        clickText("Milk")
        waitForText(text(R.string.main_update_failed))
        compose.onNodeWithText("Milk").assertIsOff()
    }

    @Test fun deleteAfterConfirmingAndCancelKeeps() {
        seed()
        open()
        compose.onNode(hasContentDescription(text(R.string.action_delete)) and hasAnyAncestor(hasText("Bread")))
            .performClick()
        waitForText(text(R.string.delete_item_title))
        clickText(text(R.string.action_cancel))
        compose.onNode(hasContentDescription(text(R.string.action_delete)) and hasAnyAncestor(hasText("Milk")))
            .performClick()
        clickText(text(R.string.action_delete))
        waitUntil { serverNotes(groceries) == listOf("Bread", "Eggs", "Salt") }
        waitForGone("Milk")
    }

    @Test fun clearCheckedDeletesAllCheckedInOneCall() {
        seed()
        open()
        click(R.string.clear_checked)
        clickText(text(R.string.clear_checked_confirm))
        waitUntil { serverNotes(groceries) == listOf("Milk", "Bread") }
        waitForGone("Eggs")
        waitForGone("Salt")
        assertEquals(1, server.requests.count { it.startsWith("DELETE") })
        assertTrue(server.requests.last().startsWith("DELETE /api/households/shopping/items?ids="))
    }

    @Test fun refreshShowsServerChangesAndKeepsTheCacheWhenDown() {
        seed()
        open()
        server.addItem(groceries, "Tea")
        click(R.string.action_refresh)
        waitForText("Tea")
        server.stop()
        click(R.string.action_refresh)
        waitForText(text(R.string.main_refresh_failed))
        compose.onNodeWithText("Tea").assertExists()
    }

    @Test fun errorWithNothingCachedThenRetryLoads() {
        seed()
        server.stop()
        open(text(R.string.main_error))
        server.start()
        clickText(text(R.string.main_retry))
        waitForText("Milk")
    }

    @Test fun noListsThenAnEmptyList() {
        logIn()
        open(text(R.string.main_no_lists))
        server.addList("Empty")
        click(R.string.action_refresh)
        waitForText(text(R.string.main_empty))
    }

    @Test fun failedWritesRestoreTheCache() = runBlocking {
        seed()
        val repo = checkNotNull(app.container.repository())
        repo.refreshLists()
        repo.refreshList(groceries)
        val before = repo.observeItems(groceries).first()
        server.stop()
        assertTrue(repo.setChecked(before.first { it.text == "Milk" }.id, true).isFailure)
        assertTrue(repo.deleteItem(before.first { it.text == "Bread" }.id).isFailure)
        assertTrue(repo.clearChecked(groceries).isFailure)
        assertTrue(repo.addItem(groceries, "Tea").isFailure)
        assertEquals(before, repo.observeItems(groceries).first())
    }
}

/*
 * Keeps a local copy of shopping lists and their items in step with a remote API. Each change is
 * written to the local store first, so observers see it at once, then sent to the server. If that
 * call fails, the stored rows are put back. Reads come only from the local store as flows, and the
 * refresh methods replace local rows with the server's. Per-item mutexes serialise check and
 * delete calls on the same item, so the snapshot taken for rollback is read and restored without
 * another locked call on that item interleaving.
 */
package net.torveza.mealieshopping.data

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

import net.torveza.mealieshopping.data.local.ShoppingListDao
import net.torveza.mealieshopping.data.remote.MealieApi
import net.torveza.mealieshopping.data.remote.dto.CreateShoppingListItemRequest
import net.torveza.mealieshopping.data.remote.dto.ShoppingListItemDto
import net.torveza.mealieshopping.data.remote.dto.toUpdateRequest
import net.torveza.mealieshopping.data.settings.PreferencesStore
import net.torveza.mealieshopping.domain.ShoppingItem
import net.torveza.mealieshopping.domain.ShoppingList

class ShoppingRepository(
    private val api: MealieApi,
    private val dao: ShoppingListDao,
    private val json: Json = Json,
    /** Told of each list whose items were fetched, so an empty one reads as synced. */
    private val preferencesStore: PreferencesStore? = null,
) {
    /**
     * One mutex per item id, created on first use by lockFor and kept for the repository's
     * lifetime.
     */
    private val itemLocks = ConcurrentHashMap<String, Mutex>()

    fun observeLists(): Flow<List<ShoppingList>> =
        dao.observeLists().map { rows -> rows.map { it.toDomain() } }

    fun observeItems(listId: String): Flow<List<ShoppingItem>> =
        dao.observeItems(listId).map { rows -> rows.map { it.toDomain() } }

    suspend fun refreshLists(): Result<Unit> = runCatching {
        val page = api.getShoppingLists()
        dao.replaceLists(page.items.map { it.toEntity() })
    }

    suspend fun refreshList(listId: String): Result<Unit> = runCatching {
        val list = api.getShoppingList(listId)
        dao.replaceItemsForList(listId, list.listItems.map { it.toEntity(json) })
        // Runs only after the items are stored, so a failed fetch leaves the list unmarked.
        preferencesStore?.markListSynced(listId)
    }

    /**
     * The update request is built from the whole stored item, decoded from its JSON, with only the
     * checked flag changed.
     */
    suspend fun setChecked(itemId: String, checked: Boolean): Result<Unit> = lockFor(itemId).withLock {
        val original = dao.getItem(itemId) ?: return@withLock Result.failure(NoSuchElementException(itemId))
        dao.upsertItem(original.copy(checked = checked))
        val result = runCatching {
            val dto = json.decodeFromString<ShoppingListItemDto>(original.itemJson)
            val updated = api.updateItem(itemId, dto.copy(checked = checked).toUpdateRequest())
            // clearChecked takes no lock, so the row may have been deleted meanwhile; skipping the
            // write keeps it from coming back.
            if (dao.getItem(itemId) != null) {
                updated.updatedItems.firstOrNull()?.let { dao.upsertItem(it.toEntity(json)) }
            }
            Unit
        }
        // Rolls back only while the row still exists, for the same reason.
        if (result.isFailure && dao.getItem(itemId) != null) dao.upsertItem(original)
        result
    }

    suspend fun addItem(listId: String, text: String): Result<Unit> {
        val note = text.trim()
        if (note.isEmpty()) return Result.success(Unit)
        // Appends after the last position: an empty list gives (-1)+1 = 0, and a max of 4 gives 5.
        val position = (dao.maxPosition(listId) ?: -1) + 1
        val tempId = tempId()
        // Placeholder row shown until the server confirms the new item
        val temp = ShoppingListItemDto(
            tempId,
            listId,
            false,
            position,
            note,
            false,
            1.0,
            display = note,
        )
        dao.upsertItem(temp.toEntity(json))
        return runCatching {
            val created = api.createItem(CreateShoppingListItemRequest(shoppingListId = listId, note = note, position = position))
            // The placeholder is removed before the server's row, which has its own id, is
            // inserted. If the response holds no created item, the placeholder simply disappears.
            dao.deleteItem(tempId)
            created.createdItems.firstOrNull()?.let { dao.upsertItem(it.toEntity(json)) }
            Unit
        }.onFailure { dao.deleteItem(tempId) }
    }

    suspend fun deleteItem(itemId: String): Result<Unit> = lockFor(itemId).withLock {
        // A missing item counts as already deleted.
        val original = dao.getItem(itemId) ?: return@withLock Result.success(Unit)
        dao.deleteItem(itemId)
        val result = runCatching { api.deleteItem(itemId) }.map { }
        if (result.isFailure) dao.upsertItem(original)
        result
    }

    suspend fun clearChecked(listId: String): Result<Unit> {
        val originals = dao.checkedItems(listId)
        if (originals.isEmpty()) return Result.success(Unit)
        val ids = originals.map { it.id }
        originals.forEach { dao.deleteItem(it.id) }
        // One batch call covers all ids, and on failure every removed row is restored together.
        return runCatching { api.deleteItems(ids) }.map { }.onFailure { dao.upsertItems(originals) }
    }

    /**
     * The prefix and random UUID keep placeholder ids distinct from each other.
     */
    private fun tempId(): String = "temp-${UUID.randomUUID()}"
    private fun lockFor(itemId: String): Mutex = itemLocks.getOrPut(itemId) { Mutex() }
}

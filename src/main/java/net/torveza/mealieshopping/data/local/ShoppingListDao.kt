/*
 * Room access to the local cache: the Flow queries emit again whenever their tables change, and
 * the replace methods swap in server snapshots inside one transaction.
 */
package net.torveza.mealieshopping.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert

import kotlinx.coroutines.flow.Flow

@Dao
abstract class ShoppingListDao {
    @Query("SELECT * FROM shopping_lists ORDER BY name")
    abstract fun observeLists(): Flow<List<ShoppingListEntity>>

    /**
     * Unchecked rows (0) come before checked ones (1), then by position; display and id break ties
     * so the order stays stable.
     */
    @Query("SELECT * FROM shopping_items WHERE listId = :listId ORDER BY checked, position, display, id")
    abstract fun observeItems(listId: String): Flow<List<ShoppingItemEntity>>

    /**
     * Room stores true as 1, so this returns only the checked items.
     */
    @Query("SELECT * FROM shopping_items WHERE listId = :listId AND checked = 1")
    abstract suspend fun checkedItems(listId: String): List<ShoppingItemEntity>

    /**
     * A list with no items yields null.
     */
    @Query("SELECT MAX(position) FROM shopping_items WHERE listId = :listId")
    abstract suspend fun maxPosition(listId: String): Int?

    @Query("SELECT * FROM shopping_items WHERE id = :id")
    abstract suspend fun getItem(id: String): ShoppingItemEntity?

    @Upsert
    abstract suspend fun upsertItem(item: ShoppingItemEntity)

    @Upsert
    abstract suspend fun upsertItems(items: List<ShoppingItemEntity>)

    @Upsert
    abstract suspend fun upsertLists(lists: List<ShoppingListEntity>)

    @Query("DELETE FROM shopping_items WHERE id = :id")
    abstract suspend fun deleteItem(id: String)

    @Query("DELETE FROM shopping_items WHERE listId = :listId")
    abstract suspend fun deleteItemsForList(listId: String)

    @Query("DELETE FROM shopping_lists")
    abstract suspend fun deleteAllLists()

    /** Replaces a list's items with a fresh server snapshot: deletes them, then upserts the new ones. */
    @Transaction
    open suspend fun replaceItemsForList(listId: String, items: List<ShoppingItemEntity>) {
        // Deleting first drops items the server no longer has; an upsert alone would keep them.
        deleteItemsForList(listId)
        upsertItems(items)
    }

    @Transaction
    open suspend fun replaceLists(lists: List<ShoppingListEntity>) {
        // Every list is cleared first, so lists missing from the snapshot vanish; item rows are
        // left untouched.
        deleteAllLists()
        upsertLists(lists)
    }
}

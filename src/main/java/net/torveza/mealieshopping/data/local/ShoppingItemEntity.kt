/*
 * Room row for one shopping item, keyed by id, with listId indexed for per-list queries and
 * deletes.
 */
package net.torveza.mealieshopping.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "shopping_items", indices = [Index("listId")])
data class ShoppingItemEntity(
    @PrimaryKey val id: String,
    val listId: String,
    val checked: Boolean,
    val position: Int,
    val note: String?,
    val display: String,
    val isFood: Boolean,
    /** Full Mealie item JSON. */
    val itemJson: String,
)

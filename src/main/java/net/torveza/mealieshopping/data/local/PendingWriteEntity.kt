/*
 * Holds one pending write's item id, list id, type string and JSON payload, with seq defaulting to
 * 0.
 */
package net.torveza.mealieshopping.data.local

data class PendingWriteEntity(
    val seq: Long = 0,
    val itemId: String,
    val listId: String,
    val type: String,
    val payloadJson: String,
)

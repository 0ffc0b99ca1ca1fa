package net.torveza.mealieshopping.data.remote.dto

import kotlinx.serialization.Serializable

/** Item-create body: a plain note at a position of a list. */
@Serializable
data class CreateShoppingListItemRequest(
    val shoppingListId: String,
    val note: String,
    val position: Int,
)

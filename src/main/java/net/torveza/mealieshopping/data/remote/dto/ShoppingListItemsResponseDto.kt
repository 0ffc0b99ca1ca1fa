package net.torveza.mealieshopping.data.remote.dto

import kotlinx.serialization.Serializable

/** The server's answer to an item create or update: the items it created or changed. */
@Serializable
data class ShoppingListItemsResponseDto(
    val createdItems: List<ShoppingListItemDto> = emptyList(),
    val updatedItems: List<ShoppingListItemDto> = emptyList(),
)

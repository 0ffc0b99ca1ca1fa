/*
 * Serializable shopping list; only id is required, and name and items default when missing.
 */
package net.torveza.mealieshopping.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ShoppingListDto(
    val id: String,
    val name: String? = null,
    val listItems: List<ShoppingListItemDto> = emptyList(),
)

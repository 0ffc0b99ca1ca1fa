/*
 * Carries the fields for updating one shopping list item as a kotlinx.serialization data class,
 * with extras and recipe references kept as raw JSON elements.
 */
package net.torveza.mealieshopping.data.remote.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Only shoppingListId, checked, position and isFood lack defaults, so every caller must supply
 * them; recipeReferences defaults to an empty list.
 */
@Serializable
data class UpdateShoppingListItemRequest(
    val shoppingListId: String,
    val note: String? = null,
    val checked: Boolean,
    val position: Int,
    val isFood: Boolean,
    val quantity: Double? = null,
    val foodId: String? = null,
    val unitId: String? = null,
    val labelId: String? = null,
    val disableAmount: Boolean? = null,
    val extras: JsonElement? = null,
    val recipeReferences: List<JsonElement> = emptyList(),
)

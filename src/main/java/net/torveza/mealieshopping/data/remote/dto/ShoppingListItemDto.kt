/*
 * Serializable shopping list item with defaults for most fields, plus an extension that copies its
 * editable fields into an update request.
 */
package net.torveza.mealieshopping.data.remote.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class ShoppingListItemDto(
    val id: String,
    val shoppingListId: String,
    val checked: Boolean = false,
    val position: Int = 0,
    val note: String? = null,
    val isFood: Boolean = false,
    val quantity: Double? = null,
    val foodId: String? = null,
    val unitId: String? = null,
    val labelId: String? = null,
    val disableAmount: Boolean? = null,
    val display: String = "",
    val food: FoodDto? = null,
    val unit: UnitDto? = null,
    val label: LabelDto? = null,
    val extras: JsonElement? = null,
    val recipeReferences: List<JsonElement> = emptyList()
)

/**
 * Copies every field except id, display and the nested food, unit and label objects; extras and
 * recipe references pass through as raw JSON elements.
 */
fun ShoppingListItemDto.toUpdateRequest() = UpdateShoppingListItemRequest(
    shoppingListId = shoppingListId,
    note = note,
    checked = checked,
    position = position,
    isFood = isFood,
    quantity = quantity,
    foodId = foodId,
    unitId = unitId,
    labelId = labelId,
    disableAmount = disableAmount,
    extras = extras,
    recipeReferences = recipeReferences,
)

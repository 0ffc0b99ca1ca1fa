package net.torveza.mealieshopping.data.remote.dto

/**
 * Copies the item's current values field by field, so an update built from it resends them
 * unchanged.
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

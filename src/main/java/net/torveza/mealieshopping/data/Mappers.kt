/*
 * Converts Mealie network DTOs into Room cache rows, and cache rows into the domain models the UI
 * reads.
 */
package net.torveza.mealieshopping.data

import kotlinx.serialization.json.Json

import net.torveza.mealieshopping.data.local.ShoppingItemEntity
import net.torveza.mealieshopping.data.local.ShoppingListEntity
import net.torveza.mealieshopping.data.remote.dto.ShoppingListItemDto
import net.torveza.mealieshopping.data.remote.dto.ShoppingListSummaryDto
import net.torveza.mealieshopping.domain.ShoppingItem
import net.torveza.mealieshopping.domain.ShoppingList

/** Maps a Mealie item DTO to a Room row; `itemJson` keeps the full object as JSON. */
fun ShoppingListItemDto.toEntity(json: Json): ShoppingItemEntity = ShoppingItemEntity(
    id = id,
    listId = shoppingListId,
    checked = checked,
    position = position,
    note = note,
    display = display,
    isFood = isFood,
    itemJson = json.encodeToString(ShoppingListItemDto.serializer(), this),
)

/**
 * A null list name is stored as an empty string, because the entity's name is non-null.
 */
fun ShoppingListSummaryDto.toEntity(): ShoppingListEntity =
    ShoppingListEntity(id = id, name = name.orEmpty())

/**
 * The item text uses display unless it is blank, then the trimmed note: display "" with note "
 * milk " gives "milk", and a null note gives "".
 */
fun ShoppingItemEntity.toDomain(): ShoppingItem = ShoppingItem(
    id = id,
    listId = listId,
    text = display.ifBlank { note?.trim().orEmpty() },
    checked = checked,
    position = position,
)

fun ShoppingListEntity.toDomain(): ShoppingList = ShoppingList(id = id, name = name)

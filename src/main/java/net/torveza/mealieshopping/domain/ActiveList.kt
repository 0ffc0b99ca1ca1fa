package net.torveza.mealieshopping.domain

/**
 * Resolves which shopping list should be active.
 *
 * Returns the persisted id when it still refers to a known list, otherwise
 * falls back to the first list, or null when there are no lists.
 */
fun resolveActiveListId(storedId: String?, lists: List<ShoppingList>): String? =
    when {
        // An id no longer present in lists is dropped, so a stale selection falls back to the
        // first list.
        storedId != null && lists.any { it.id == storedId } -> storedId
        else -> lists.firstOrNull()?.id
    }

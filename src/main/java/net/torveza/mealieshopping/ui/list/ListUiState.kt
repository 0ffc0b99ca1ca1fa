package net.torveza.mealieshopping.ui.list

import net.torveza.mealieshopping.domain.ShoppingItem
import net.torveza.mealieshopping.domain.ShoppingList

/**
 * Pure snapshot of the shopping-list screen. The derived [selectedList]
 * is a plain computed property so the logic is unit-testable without
 * Compose or coroutines.
 */
data class ListUiState(
    val lists: List<ShoppingList> = emptyList(),
    val selectedListId: String? = null,
    val items: List<ShoppingItem> = emptyList(),
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val loadError: Boolean = false,
) {
    /**
     * Null when no list is selected or when the selected id is absent from lists, e.g. after a
     * reload drops it. With duplicate ids, the first match wins.
     */
    val selectedList: ShoppingList? get() = lists.firstOrNull { it.id == selectedListId }
}

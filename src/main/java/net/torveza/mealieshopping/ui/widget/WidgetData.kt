package net.torveza.mealieshopping.ui.widget

import kotlinx.coroutines.flow.first
import net.torveza.mealieshopping.data.ShoppingRepository
import net.torveza.mealieshopping.data.settings.PreferencesStore
import net.torveza.mealieshopping.data.settings.SelectedListStore
import net.torveza.mealieshopping.domain.ShoppingItem
import net.torveza.mealieshopping.domain.resolveActiveListId

/** Upper bound on the item names handed to the widget; the unchecked count is not capped. */
internal const val WIDGET_MAX_ITEMS = 50

/**
 * Resolves what the shopping-list widget should display, given the selected-list
 * preference, the cached lists/items, and the synced-list set.
 * A null [repo] means the user is logged out.
 */
internal suspend fun loadWidgetData(
    repo: ShoppingRepository?,
    selectedListStore: SelectedListStore,
    preferencesStore: PreferencesStore,
): WidgetListData {
    if (repo == null) return WidgetListData(loggedIn = false)

    // Reads only the current emission, so the widget shows a snapshot, not live updates.
    val lists = repo.observeLists().first()
    val activeId = selectedListStore.read()
    val listId = resolveActiveListId(activeId, lists)
    val name = lists.firstOrNull { it.id == listId }?.name
    val unchecked =
        if (listId == null) {
            emptyList()
        } else {
            repo.observeItems(listId).first().filterNot { it.checked }
        }
    // Short-circuits so the synced set is read only when a list was resolved; no list means not
    // synced.
    val synced = listId != null && listId in preferencesStore.syncedListIds.first()
    // With 80 unchecked items, items holds the first 50 names while uncheckedCount stays 80.
    return WidgetListData(
        loggedIn = true,
        listName = name,
        listId = listId,
        items = unchecked.take(WIDGET_MAX_ITEMS).map { it.text },
        uncheckedCount = unchecked.size,
        synced = synced,
    )
}

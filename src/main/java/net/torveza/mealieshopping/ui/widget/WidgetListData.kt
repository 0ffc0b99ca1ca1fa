package net.torveza.mealieshopping.ui.widget

/**
 * Defaults describe the logged-out state: no list, no items, zero count, not synced.
 */
internal data class WidgetListData(
    /** False when there is no repository, i.e. the user is logged out. */
    val loggedIn: Boolean,
    val listName: String? = null,
    val listId: String? = null,
    val items: List<String> = emptyList(),
    val uncheckedCount: Int = 0,
    val synced: Boolean = false,
)

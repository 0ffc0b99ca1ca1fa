package net.torveza.mealieshopping.data.settings

import kotlinx.coroutines.flow.Flow

/**
 * Each setting is read as a Flow and changed through a suspending setter.
 */
interface PreferencesStore {
    /** Whether item quantities are shown in the list. */
    val showQuantities: Flow<Boolean>

    suspend fun setShowQuantities(value: Boolean)

    /** IDs of lists that have been synced at least once. */
    val syncedListIds: Flow<Set<String>>

    /** Records [listId] as synced. */
    suspend fun markListSynced(listId: String)

    /** Records the outcome of a background sync as a [BackgroundSyncReport]. */
    suspend fun recordBackgroundSyncReport(discarded: Int, pausedOnAuth: Boolean)
}

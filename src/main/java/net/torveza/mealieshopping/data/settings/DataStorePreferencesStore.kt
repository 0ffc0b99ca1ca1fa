/*
 * Persists app settings and sync bookkeeping in a Preferences DataStore behind PreferencesStore.
 * The two flows default to false and an empty set when their key is absent. Every setter writes
 * through dataStore.edit and drops IOException, so callers never see a failed write. The sync
 * report keys are only written in this class.
 */
package net.torveza.mealieshopping.data.settings

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class DataStorePreferencesStore(
    private val dataStore: DataStore<Preferences>,
) : PreferencesStore {

    override val showQuantities: Flow<Boolean> =
        dataStore.data.recoveringFromIo().map { it[SHOW_QUANTITIES_KEY] ?: false }

    override val syncedListIds: Flow<Set<String>> =
        dataStore.data.recoveringFromIo().map { it[SYNCED_LIST_IDS_KEY] ?: emptySet() }

    override suspend fun setShowQuantities(value: Boolean) {
        try {
            dataStore.edit { preferences -> preferences[SHOW_QUANTITIES_KEY] = value }
        } catch (e: IOException) { /* write failures are ignored */ }
    }

    override suspend fun markListSynced(listId: String) {
        try {
            // Reading and updating inside one edit block builds the union from the stored set;
            // adding an id already present leaves the set unchanged.
            dataStore.edit { preferences ->
                preferences[SYNCED_LIST_IDS_KEY] =
                    (preferences[SYNCED_LIST_IDS_KEY] ?: emptySet()) + listId
            }
        } catch (e: IOException) { /* write failures are ignored */ }
    }

    override suspend fun recordBackgroundSyncReport(discarded: Int, pausedOnAuth: Boolean) {
        try {
            // Both report fields are set in one edit, so they are committed together, and each
            // call replaces the previous report.
            dataStore.edit { preferences ->
                preferences[SYNC_REPORT_DISCARDED_KEY] = discarded
                preferences[SYNC_REPORT_PAUSED_ON_AUTH_KEY] = pausedOnAuth
            }
        } catch (e: IOException) { /* write failures are ignored */ }
    }

    private companion object {
        val SHOW_QUANTITIES_KEY = booleanPreferencesKey("show_quantities")
        val SYNCED_LIST_IDS_KEY = stringSetPreferencesKey("synced_list_ids")
        val SYNC_REPORT_DISCARDED_KEY = intPreferencesKey("sync_report_discarded")
        val SYNC_REPORT_PAUSED_ON_AUTH_KEY = booleanPreferencesKey("sync_report_paused_on_auth")
    }
}

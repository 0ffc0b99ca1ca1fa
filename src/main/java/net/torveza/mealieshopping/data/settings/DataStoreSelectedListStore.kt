/*
 * Keeps the selected list id in a Preferences DataStore under one string key, which read and write
 * share.
 */
package net.torveza.mealieshopping.data.settings

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.IOException
import kotlinx.coroutines.flow.first

class DataStoreSelectedListStore(
    private val dataStore: DataStore<Preferences>
) : SelectedListStore {

    override suspend fun read(): String? = try {
        // Takes only the current snapshot via first(), so it returns once instead of following
        // later changes.
        dataStore.data.first()[SELECTED_LIST_KEY]
    } catch (_: IOException) {
        // An unreadable store reads as no saved id.
        null
    }

    override suspend fun write(id: String) {
        try {
            dataStore.edit { it[SELECTED_LIST_KEY] = id }
        } catch (_: IOException) {
            // write failures are ignored
        }
    }

    private companion object {
        val SELECTED_LIST_KEY = stringPreferencesKey("selected_list_id")
    }
}

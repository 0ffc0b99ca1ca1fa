package net.torveza.mealieshopping.data.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/** The app's one preferences file: credentials, the selected list and the other settings. */
val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/** A read that fails with an IOException yields empty preferences; any other failure is rethrown. */
fun Flow<Preferences>.recoveringFromIo(): Flow<Preferences> = catch { e ->
    if (e is IOException) emit(emptyPreferences()) else throw e
}

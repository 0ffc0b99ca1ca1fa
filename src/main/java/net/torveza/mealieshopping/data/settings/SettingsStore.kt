package net.torveza.mealieshopping.data.settings

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The server URL and API token. Both are held in memory so they can be read at once; the token is
 * written to disk only sealed by [crypto].
 */
class SettingsStore(
    private val dataStore: DataStore<Preferences>,
    private val crypto: TokenCrypto,
) {
    /** Null until [preload] or [isLoggedIn] has read the saved value, and while logged out. */
    @Volatile var baseUrl: String? = null
        private set

    @Volatile var token: String? = null
        private set

    suspend fun preload() = load(dataStore.data.recoveringFromIo().first())

    /** Each emission first updates [baseUrl] and [token], so readers see the values it reports. */
    fun isLoggedIn(): Flow<Boolean> = dataStore.data.recoveringFromIo()
        .map { load(it); baseUrl != null && token != null }
        .distinctUntilChanged()

    suspend fun save(baseUrl: String, token: String) {
        val sealed = crypto.encrypt(token)
        dataStore.edit {
            it[BASE_URL_KEY] = baseUrl
            it[TOKEN_KEY] = sealed
        }
        this.baseUrl = baseUrl
        this.token = token
    }

    suspend fun clear() {
        dataStore.edit {
            it.remove(BASE_URL_KEY)
            it.remove(TOKEN_KEY)
        }
        baseUrl = null
        token = null
    }

    /** A token that no longer decrypts (its key is gone) reads as logged out. */
    private fun load(preferences: Preferences) {
        baseUrl = preferences[BASE_URL_KEY]
        token = preferences[TOKEN_KEY]?.let { runCatching { crypto.decrypt(it) }.getOrNull() }
    }

    private companion object {
        val BASE_URL_KEY = stringPreferencesKey("base_url")
        val TOKEN_KEY = stringPreferencesKey("token_sealed")
    }
}

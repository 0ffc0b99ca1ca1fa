/*
 * Wires storage, settings and network pieces together by hand and hands out a shopping repository
 * tied to the saved server base URL. The database and DAO open lazily on first use, and all three
 * settings stores share one DataStore from the application context. Each call to repository()
 * reads the current base URL and reuses the cached repository while that URL is unchanged.
 * probeCredentials builds a throwaway client to test a URL and token without touching that cache.
 */
package net.torveza.mealieshopping.di

import android.content.Context
import net.torveza.mealieshopping.BuildConfig
import net.torveza.mealieshopping.data.ShoppingRepository
import net.torveza.mealieshopping.data.local.MealieDatabase
import net.torveza.mealieshopping.data.local.ShoppingListDao
import net.torveza.mealieshopping.data.remote.MealieClientFactory
import net.torveza.mealieshopping.data.settings.AndroidKeystoreKeyProvider
import net.torveza.mealieshopping.data.settings.DataStorePreferencesStore
import net.torveza.mealieshopping.data.settings.DataStoreSelectedListStore
import net.torveza.mealieshopping.data.settings.PreferencesStore
import net.torveza.mealieshopping.data.settings.SelectedListStore
import net.torveza.mealieshopping.data.settings.SettingsStore
import net.torveza.mealieshopping.data.settings.TokenCrypto
import net.torveza.mealieshopping.data.settings.settingsDataStore

/**
 * Simple manual DI container. Caches the repository and rebuilds it only when the base URL changes.
 */
class AppContainer(context: Context) {
    /**
     * Holding the application context rather than the passed one keeps the container from pinning
     * an Activity.
     */
    private val appContext = context.applicationContext

    private val database: MealieDatabase by lazy { MealieDatabase.build(appContext) }
    private val dao: ShoppingListDao by lazy { database.shoppingListDao() }

    val settingsStore: SettingsStore by lazy {
        SettingsStore(
            dataStore = appContext.settingsDataStore,
            crypto = TokenCrypto(AndroidKeystoreKeyProvider()),
        )
    }

    val selectedListStore: SelectedListStore by lazy { DataStoreSelectedListStore(appContext.settingsDataStore) }

    val preferencesStore: PreferencesStore by lazy { DataStorePreferencesStore(appContext.settingsDataStore) }

    @Volatile private var cachedBaseUrl: String? = null
    @Volatile private var cachedRepository: ShoppingRepository? = null

    /** Returns the active repository, or `null` while no base URL has been saved. */
    @Synchronized
    fun repository(): ShoppingRepository? {
        // Without a saved base URL the caller gets null and any cached repository is left
        // untouched.
        val baseUrl = settingsStore.baseUrl ?: return null
        val existing = cachedRepository
        // Only a URL change forces a rebuild: a saved token change alone returns the same
        // instance.
        if (existing != null && cachedBaseUrl == baseUrl) return existing
        // The token goes in as a lambda reading settingsStore.token, not as a fixed string.
        val api = MealieClientFactory.create(baseUrl, { settingsStore.token }, BuildConfig.DEBUG)
        return ShoppingRepository(api, dao, MealieClientFactory.json, preferencesStore).also {
            cachedRepository = it
            cachedBaseUrl = baseUrl
        }
    }

    /**
     * Verifies that the given credentials can reach the server and fetch the current user.
     * Returns the failure if the request throws.
     */
    suspend fun probeCredentials(baseUrl: String, token: String): Result<Unit> = runCatching {
        // The debug flag is not passed here, so the factory's default applies.
        val api = MealieClientFactory.create(baseUrl = baseUrl, tokenProvider = { token })
        api.getCurrentUser()
        Unit
    }
}

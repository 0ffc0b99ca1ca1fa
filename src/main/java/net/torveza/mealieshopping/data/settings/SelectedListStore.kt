package net.torveza.mealieshopping.data.settings

/** Persists the id of the shopping list the app last had selected. */
interface SelectedListStore {
    /**
     * Null means no list id is available.
     */
    suspend fun read(): String?
    suspend fun write(id: String)
}

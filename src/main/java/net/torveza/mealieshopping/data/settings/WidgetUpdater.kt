package net.torveza.mealieshopping.data.settings

/** Refreshes the app's widgets. */
interface WidgetUpdater {
    /**
     * Suspends, so it must be called from a coroutine.
     */
    suspend fun update()
}

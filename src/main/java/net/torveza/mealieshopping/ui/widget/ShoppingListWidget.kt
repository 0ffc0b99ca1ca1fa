package net.torveza.mealieshopping.ui.widget

import android.content.Context
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import kotlinx.coroutines.flow.first
import net.torveza.mealieshopping.MealieApp
import net.torveza.mealieshopping.domain.resolveActiveListId

/**
 * Home-screen widget showing the active shopping list, loaded from the repository.
 */
class ShoppingListWidget : GlanceAppWidget() {

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val container = (context.applicationContext as MealieApp).container
        // Load settings before the first frame is built.
        container.settingsStore.preload()
        val repo = container.repository()
        val selectedListStore = container.selectedListStore
        val preferencesStore = container.preferencesStore
        // Loaded outside provideContent so the first frame already shows the list.
        val initial = loadWidgetData(repo, selectedListStore, preferencesStore)
        provideContent {
            // Held as state so assigning it after a refresh re-renders the widget.
            var data by remember { mutableStateOf(initial) }
            // Widget-open trigger: refresh lists → refresh the widget's list → re-render.
            // Throttled to at most once a minute.
            LaunchedEffect(Unit) {
                // Without a repository there is nothing to refresh, so the initial data stays
                // shown.
                if (repo == null) return@LaunchedEffect
                val triggered = refreshWidgetIfDue(
                    lastAtMillis = lastWidgetRefreshAtMillis,
                    nowMillis = System.currentTimeMillis(),
                    60_000L,
                ) {
                    repo.refreshLists()
                    // Takes one snapshot of the lists after the refresh instead of observing
                    // further changes.
                    val lists = repo.observeLists().first()
                    // If no active list resolves, only the lists are refreshed.
                    resolveActiveListId(selectedListStore.read(), lists)
                        ?.let { repo.refreshList(it) }
                }
                // Reload after the refresh, but only if one actually ran.
                if (triggered) data = loadWidgetData(repo, selectedListStore, preferencesStore)
            }
            WidgetContent(data)
        }
    }
}

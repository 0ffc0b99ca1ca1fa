package net.torveza.mealieshopping.ui.widget

import android.content.Context
import androidx.glance.appwidget.updateAll
import net.torveza.mealieshopping.data.settings.WidgetUpdater

/**
 * Production [WidgetUpdater]: asks every placed widget to re-render.
 */
class GlanceWidgetUpdater(private val appContext: Context) : WidgetUpdater {
    override suspend fun update() {
        // updateAll reaches every placed widget of this class, so a fresh instance works.
        ShoppingListWidget().updateAll(appContext)
    }
}

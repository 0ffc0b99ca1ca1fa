/*
 * Connects the system's widget broadcasts to ShoppingListWidget by supplying an instance as its
 * glanceAppWidget.
 */
package net.torveza.mealieshopping.ui.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

/**
 * Broadcast entry point for [ShoppingListWidget].
 */
class ShoppingListWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = ShoppingListWidget()
}

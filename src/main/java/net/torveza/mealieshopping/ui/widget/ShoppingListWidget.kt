/*
 * Builds the home-screen shopping-list widget with Glance. provideGlance loads the widget data
 * once before composing, so the first frame already has content, and then starts one refresh when
 * the widget is first composed. The refresh is gated by refreshWidgetIfDue, which claims the
 * process-wide lastWidgetRefreshAtMillis timestamp with compare-and-set, so only one caller per
 * window does the work. When a refresh ran, the data is loaded again and stored in Compose state,
 * which re-renders WidgetContent. WidgetContent picks a logged-out message, a no-lists message, or
 * a header with the item rows.
 */
package net.torveza.mealieshopping.ui.widget

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.LocalContext
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.lazy.LazyColumn
import androidx.glance.appwidget.lazy.items
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import kotlinx.coroutines.flow.first
import net.torveza.mealieshopping.MainActivity
import net.torveza.mealieshopping.MealieApp
import net.torveza.mealieshopping.R
import net.torveza.mealieshopping.domain.resolveActiveListId
import java.util.concurrent.atomic.AtomicLong

/**
 * Home-screen widget showing the active shopping list, loaded from the repository.
 */
class ShoppingListWidget : GlanceAppWidget() {

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // The context is cast to MealieApp so the widget can share the app's dependency container.
        val container = (context.applicationContext as MealieApp).container
        // Load settings before the first frame is built.
        container.settingsStore.preload()
        val repo = container.repository()
        val selectedListStore = container.selectedListStore
        val preferencesStore = container.preferencesStore
        // Loaded before provideContent so the first frame shows stored data rather than waiting on
        // the network.
        val initial = loadWidgetData(repo, selectedListStore, preferencesStore)
        provideContent {
            // Starts as the preloaded data and is replaced only by the reload after a refresh;
            // assigning it recomposes the content.
            var data by remember { mutableStateOf(initial) }
            // Widget-open trigger: refresh lists → refresh the widget's list → re-render.
            // Throttled to at most once a minute.
            LaunchedEffect(Unit) {
                // With no repository nothing can be refreshed, so the preloaded data stays as it
                // is.
                if (repo == null) return@LaunchedEffect
                val triggered = refreshWidgetIfDue(
                    lastRefreshAt = lastWidgetRefreshAtMillis,
                    nowMillis = System.currentTimeMillis(),
                    windowMillis = WIDGET_REFRESH_WINDOW_MS,
                ) {
                    // The lists are refreshed before the active id is resolved, so the stored
                    // selection is checked against current lists.
                    repo.refreshLists()
                    val lists = repo.observeLists().first()
                    // When no active list can be resolved, only the lists are refreshed and no
                    // single list is fetched.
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

/** Sentinel for "never refreshed". */
private const val NEVER_REFRESHED = Long.MIN_VALUE

/** Minimum spacing between widget data refreshes. */
const val WIDGET_REFRESH_WINDOW_MS = 60 * 1_000L

/**
 * Process-wide timestamp of the last widget refresh, or [NEVER_REFRESHED] if none has run yet.
 */
internal val lastWidgetRefreshAtMillis = AtomicLong(NEVER_REFRESHED)

/** Whether a refresh is due based on the last-refresh timestamp and a configurable window. */
fun shouldRefreshWidget(lastRefreshAtMillis: Long?, nowMillis: Long, windowMillis: Long): Boolean {
    // A null timestamp means no refresh has run yet, so one is always due.
    val last = lastRefreshAtMillis ?: return true
    // Example: last = 1000, window = 60000; now = 60999 gives 59999 and no refresh, while now =
    // 61000 gives 60000 and a refresh.
    return nowMillis - last >= windowMillis
}

/**
 * Runs a widget data refresh if the throttle window has elapsed and the claim on [lastRefreshAt]
 * succeeds. Returns whether a refresh was attempted.
 *
 * When [refresh] throws, the claim is released (CAS back to the previous value) so the next
 * attempt isn't suppressed for a full window; the failure itself is swallowed.
 */
suspend fun refreshWidgetIfDue(
    lastRefreshAt: AtomicLong,
    nowMillis: Long,
    windowMillis: Long,
    refresh: suspend () -> Unit,
): Boolean {
    // The sentinel is mapped to null, so the check never computes nowMillis minus Long.MIN_VALUE,
    // which would overflow.
    val previous = lastRefreshAt.get().takeIf { it != NEVER_REFRESHED }
    if (!shouldRefreshWidget(previous, nowMillis, windowMillis)) return false
    // The claim fails if another caller changed the timestamp after it was read; only the winner
    // runs the refresh, and losers return false.
    if (!lastRefreshAt.compareAndSet(previous ?: NEVER_REFRESHED, nowMillis)) return false
    runCatching { refresh() }.onFailure {
        // The timestamp is rolled back only if it still holds this caller's claim, so a newer
        // claim made meanwhile is kept.
        lastRefreshAt.compareAndSet(nowMillis, previous ?: NEVER_REFRESHED)
    }
    // It returns true even after a failed refresh, so the caller still reloads whatever data is
    // stored.
    return true
}

/**
 * The widget UI: renders the state it is handed; tapping anywhere opens the app.
 */
@Composable
internal fun WidgetContent(data: WidgetListData) {
    val context = LocalContext.current
    // The click action sits on the outer column, so a tap anywhere in the widget launches
    // MainActivity.
    Column(
        modifier = GlanceModifier
            .fillMaxSize()
            .background(GlanceTheme.colors.background)
            .padding(12.dp)
            .clickable(actionStartActivity(Intent(context, MainActivity::class.java))),
    ) {
        // The login state is checked first, so a logged-out user sees that message even when a
        // list id is present.
        when {
            !data.loggedIn -> CenterText(context.getString(R.string.widget_logged_out))
            data.listId == null -> CenterText(context.getString(R.string.widget_no_lists))
            else -> {
                Row(
                    modifier = GlanceModifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // defaultWeight lets the title take the free width, which pushes the count
                    // text to the end of the row.
                    Text(
                        text = data.listName ?: context.getString(R.string.widget_title_fallback),
                        modifier = GlanceModifier.defaultWeight(),
                        style = TextStyle(
                            color = GlanceTheme.colors.onBackground,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                        ),
                    )
                    // The count is passed twice: first to choose the plural form, then as the
                    // format argument.
                    Text(
                        text = context.resources.getQuantityString(
                            R.plurals.widget_items_left,
                            data.uncheckedCount,
                            data.uncheckedCount,
                        ),
                        style = TextStyle(
                            color = GlanceTheme.colors.onBackground,
                            fontSize = 12.sp,
                        ),
                    )
                }
                Spacer(modifier = GlanceModifier.height(8.dp))
                // With no items, the synced flag decides between the empty-list text and the
                // not-yet-synced text.
                if (data.items.isEmpty()) {
                    CenterText(
                        context.getString(
                            if (data.synced) R.string.widget_empty else R.string.widget_not_synced,
                        ),
                    )
                } else {
                    // Unchecked items that didn't fit into the list handed to the widget.
                    val overflow = data.uncheckedCount - data.items.size
                    LazyColumn(modifier = GlanceModifier.fillMaxSize()) {
                        items(data.items) { item ->
                            Text(
                                text = context.getString(R.string.widget_item_row, item),
                                modifier = GlanceModifier
                                    .fillMaxWidth()
                                    .padding(vertical = 4.dp),
                                style = TextStyle(
                                    color = GlanceTheme.colors.onBackground,
                                    fontSize = 15.sp,
                                ),
                            )
                        }
                        // Example: 12 unchecked items with 8 rows handed over gives a trailing "4
                        // more" row; zero or a negative overflow adds no row.
                        if (overflow > 0) {
                            item {
                                Text(
                                    text = context.getString(
                                        R.string.widget_overflow_more,
                                        overflow,
                                    ),
                                    modifier = GlanceModifier
                                        .fillMaxWidth()
                                        .padding(vertical = 4.dp),
                                    style = TextStyle(
                                        color = GlanceTheme.colors.onBackground,
                                        fontSize = 13.sp,
                                    ),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shared style for the single-message states: full width, 8dp padding and 14sp text.
 */
@Composable
private fun CenterText(text: String) {
    Text(
        text = text,
        modifier = GlanceModifier.fillMaxWidth().padding(8.dp),
        style = TextStyle(color = GlanceTheme.colors.onBackground, fontSize = 14.sp),
    )
}

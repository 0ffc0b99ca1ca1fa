package net.torveza.mealieshopping.data.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import net.torveza.mealieshopping.MealieApp

/**
 * Replays the pending outbox in the background, even if the app is not in the
 * foreground. Dependencies come from the app's container.
 */
class OutboxSyncWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // The cast requires the Application to be MealieApp; otherwise it throws before any sync
        // runs.
        val container = (applicationContext as MealieApp).container
        // Make sure the persisted settings are loaded before reading them.
        container.settingsStore.preload()

        // repository() may return null; syncOutbox then reports DONE and no retry follows.
        val outcome =
            syncOutbox(
                baseUrl = container.settingsStore.baseUrl,
                repository = container.repository(),
                preferencesStore = container.preferencesStore,
                widgetUpdater = container.widgetUpdater,
            )
        return when (outcome) {
            SyncOutcome.DONE -> Result.success()
            SyncOutcome.RETRY -> Result.retry()
        }
    }
}

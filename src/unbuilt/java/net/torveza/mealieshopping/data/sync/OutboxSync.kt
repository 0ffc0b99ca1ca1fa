package net.torveza.mealieshopping.data.sync

import kotlinx.coroutines.flow.first
import net.torveza.mealieshopping.data.ShoppingRepository
import net.torveza.mealieshopping.data.remote.isCleartextBaseUrl
import net.torveza.mealieshopping.data.settings.PreferencesStore
import net.torveza.mealieshopping.data.settings.WidgetUpdater

/**
 * One pass of the background outbox flow. Lives here so the orchestration
 * is testable as a plain JVM function; [OutboxSyncWorker] only wires it up.
 */
suspend fun syncOutbox(
    baseUrl: String?,
    repository: ShoppingRepository?,
    preferencesStore: PreferencesStore,
    widgetUpdater: WidgetUpdater,
): SyncOutcome {
    // No credentials available → nothing to replay against.
    repository ?: return SyncOutcome.DONE
    baseUrl ?: return SyncOutcome.DONE
    // A cleartext baseUrl is not synced; stop here without retrying.
    if (isCleartextBaseUrl(baseUrl)) return SyncOutcome.DONE

    return try {
        // Empty queue → do nothing.
        if (repository.observePendingCount().first() == 0) return SyncOutcome.DONE

        // An exception from the replay, the report write or the widget update lands in the catch
        // below and becomes RETRY.
        val summary = repository.replayPending()
        // Record discarded entries and the auth pause for the app.
        if (summary.discarded > 0 || summary.pausedOnAuth) {
            // Written only when there is something to report, so a clean pass leaves an earlier
            // report in place.
            preferencesStore.recordBackgroundSyncReport(
                discarded = summary.discarded,
                pausedOnAuth = summary.pausedOnAuth,
            )
        }
        // Keep the widget in sync after the replay.
        widgetUpdater.update()
        // Transient blip → retry later; otherwise done.
        if (summary.stoppedTransient) SyncOutcome.RETRY else SyncOutcome.DONE
    } catch (_: Throwable) {
        // Unexpected — never crash, retry later.
        SyncOutcome.RETRY
    }
}

package net.torveza.mealieshopping.data.sync

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * WorkManager with network condition and exponential backoff.
 * Unique work with `ExistingWorkPolicy.KEEP` — repeated enqueues collapse into one.
 */
class WorkManagerSyncScheduler(
    /** `applicationContext` — keeps the scheduler Activity-context-free. */
    private val appContext: Context,
) : SyncScheduler {
    override fun schedule() {
        val request =
            OneTimeWorkRequest.Builder(OutboxSyncWorker::class.java)
                .setConstraints(networkConstraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, BACKOFF_SECONDS, TimeUnit.SECONDS)
                .build()
        // With KEEP, a call made while this work is pending or running drops its new request.
        WorkManager.getInstance(appContext)
            .enqueueUniqueWork(ONE_SHOT_WORK, ExistingWorkPolicy.KEEP, request)
    }

    override fun schedulePeriodic() {
        // Same network constraint as one-shot. Unique name + KEEP collapses
        // all calls into a single recurring run.
        val request =
            PeriodicWorkRequest.Builder(OutboxSyncWorker::class.java, PERIODIC_HOURS, TimeUnit.HOURS)
                .setConstraints(networkConstraints)
                .build()
        WorkManager.getInstance(appContext)
            .enqueueUniquePeriodicWork(PERIODIC_WORK, ExistingPeriodicWorkPolicy.KEEP, request)
    }

    /**
     * Declared after the methods but initialized at construction, before either method can run.
     */
    private val networkConstraints =
        Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

    private companion object {
        // Unique work names, independent of each other.
        const val ONE_SHOT_WORK = "outbox-sync"
        const val PERIODIC_WORK = "outbox-sync-periodic"
        // Six hours is well above WorkManager's 15-minute minimum periodic interval.
        const val PERIODIC_HOURS = 6L
        const val BACKOFF_SECONDS = 30L
    }
}

package net.torveza.mealieshopping.data.sync

/**
 * Schedules background replay of offline actions. [WorkManagerSyncScheduler]
 * implements it.
 */
interface SyncScheduler {
    /** Enqueue a one-shot sync as unique work (ExistingWorkPolicy.KEEP). */
    fun schedule()

    /**
     * Enqueue the recurring background run (every 6h) as unique periodic work
     * (ExistingPeriodicWorkPolicy.KEEP), so repeated calls are idempotent.
     */
    fun schedulePeriodic()
}

package net.torveza.mealieshopping.data.sync

// Outcome of a synchronization pass:
// [DONE] = no further work needed (WorkManager success), [RETRY] =
// transient failure (WorkManager retry with backoff).

enum class SyncOutcome {
    DONE,
    /**
     * Returned for thrown errors and for replays that stopped on a transient failure.
     */
    RETRY,
}

package net.torveza.mealieshopping.data.settings

/**
 * Outcomes of background syncs.
 *
 * - [discarded] – Number of pending entries that could not be transferred.
 * - [pausedOnAuth] – The queue was paused because of an authentication problem.
 */
data class BackgroundSyncReport(
    val discarded: Int = 0,
    val pausedOnAuth: Boolean = false,
) {
    /**
     * True only when nothing was discarded and the queue was not paused on auth.
     */
    val isEmpty: Boolean get() = discarded == 0 && !pausedOnAuth
}

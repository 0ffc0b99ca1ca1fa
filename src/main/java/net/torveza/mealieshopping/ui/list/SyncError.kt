/*
 * Translates a throwable, through classifyNetworkError, into the coarser SyncErrorType the list UI
 * uses, and picks a string resource for failed writes from that result.
 */
package net.torveza.mealieshopping.ui.list

import net.torveza.mealieshopping.R
import net.torveza.mealieshopping.data.remote.NetworkErrorKind
import net.torveza.mealieshopping.data.remote.classifyNetworkError

/**
 * Several kinds collapse together: unauthorized and forbidden both become AUTH, while rate
 * limiting, timeouts and other client errors count as SERVER.
 */
fun Throwable.toSyncError(): SyncErrorType = when (classifyNetworkError()) {
    NetworkErrorKind.UNAUTHORIZED -> SyncErrorType.AUTH
    NetworkErrorKind.FORBIDDEN -> SyncErrorType.AUTH
    NetworkErrorKind.NETWORK -> SyncErrorType.NETWORK
    NetworkErrorKind.TLS -> SyncErrorType.TLS
    NetworkErrorKind.SERVER -> SyncErrorType.SERVER
    NetworkErrorKind.RATE_LIMITED -> SyncErrorType.SERVER
    NetworkErrorKind.TIMEOUT -> SyncErrorType.SERVER
    NetworkErrorKind.OTHER_CLIENT -> SyncErrorType.SERVER
    NetworkErrorKind.UNKNOWN -> SyncErrorType.UNKNOWN
}

/**
 * Maps a write failure to its message. Auth failures get the auth error
 * message; everything else keeps [fallback].
 */
fun Throwable.toWriteFailureMessage(fallback: Int): Int =
    if (toSyncError() == SyncErrorType.AUTH) R.string.sync_error_auth else fallback

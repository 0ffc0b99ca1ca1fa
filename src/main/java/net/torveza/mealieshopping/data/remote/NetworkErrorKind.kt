package net.torveza.mealieshopping.data.remote

/**
 * Transport/HTTP failure modes the app distinguishes, so callers can tell a
 * transient failure from a permanent one.
 */
enum class NetworkErrorKind {
    /** 401 — token invalid/expired; retrying won't help. */
    UNAUTHORIZED,

    /** 403 — authenticated but not allowed; won't retry usefully. */
    FORBIDDEN,

    /** 429 — rate limited; transient, back off. */
    RATE_LIMITED,

    /** 408 — server-reported request timeout. */
    TIMEOUT,

    /** 5xx — server is having issues. */
    SERVER,

    /** Any other HTTP status (e.g. 404) — retrying won't help. */
    OTHER_CLIENT,

    /** TLS/certificate problem talking to the server. */
    TLS,

    /** Did not reach the server: offline, DNS failure, or connection dropped. */
    NETWORK,

    /** Anything we couldn't classify. */
    UNKNOWN;

    /** True if a failure may succeed if retried without user intervention. */
    val isTransient: Boolean
        get() = when (this) {
            // Dropped connections, 5xx, 429 and 408 may pass on a later try.
            SERVER, RATE_LIMITED, TIMEOUT, NETWORK -> true
            // A TLS failure needs the user to fix the server or its certificate. UNKNOWN is grouped
            // with permanent failures, so an unclassified throwable is never reported as transient.
            UNAUTHORIZED, FORBIDDEN, OTHER_CLIENT, TLS, UNKNOWN -> false
        }
}

package net.torveza.mealieshopping.data.remote

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Whether the given server URL uses unencrypted transport (http://).
 *
 * Pure function: decides on the scheme of the baseUrl only.
 */
fun isCleartextBaseUrl(baseUrl: String?): Boolean =
    baseUrl != null && baseUrl.startsWith("http://", ignoreCase = true)

/** Turns what the user typed as the server address into the base URL the app stores and calls. */
object UrlNormalizer {
    private val SCHEME = Regex("^[A-Za-z][A-Za-z0-9+.-]*://")

    /**
     * Trims the text and adds https:// when no scheme is given; trailing slashes are dropped.
     * Null unless the result is an http or https URL with a host.
     */
    fun normalize(text: String): String? {
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return null
        val url = (if (SCHEME.containsMatchIn(trimmed)) trimmed else "https://$trimmed").trimEnd('/')
        // OkHttp parses only http and https URLs, and none without a host.
        return url.takeIf { it.toHttpUrlOrNull() != null }
    }
}

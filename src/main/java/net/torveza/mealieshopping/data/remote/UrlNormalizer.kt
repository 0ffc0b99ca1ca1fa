package net.torveza.mealieshopping.data.remote

/**
 * Whether the given server URL uses unencrypted transport (http://).
 *
 * Pure function: decides on the scheme of the baseUrl only.
 */
fun isCleartextBaseUrl(baseUrl: String?): Boolean =
    baseUrl != null && baseUrl.startsWith("http://", ignoreCase = true)

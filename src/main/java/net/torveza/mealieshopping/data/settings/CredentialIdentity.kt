package net.torveza.mealieshopping.data.settings

import java.security.MessageDigest

// Number of hex chars kept from the digest.
private const val IDENTITY_HEX_CHARS = 32

// Identity = SHA-256(baseUrl NUL token), hex-encoded, first 32 hex chars
// (128 bits). A new token yields a new identity. Returns "" when either
// input is missing or blank.
fun credentialIdentity(baseUrl: String?, token: String?): String {
    if (baseUrl.isNullOrBlank() || token.isNullOrBlank()) return ""
    val sha = MessageDigest.getInstance("SHA-256")
    // The NUL separator keeps "ab"+"c" and "a"+"bc" from hashing alike, unless an input itself
    // contains NUL.
    val digest = sha.digest("$baseUrl\u0000$token".toByteArray(Charsets.UTF_8))
    // Each byte gives two hex chars: 32 bytes → 64 chars, cut to 32.
    return digest.joinToString("") { "%02x".format(it) }.take(IDENTITY_HEX_CHARS)
}

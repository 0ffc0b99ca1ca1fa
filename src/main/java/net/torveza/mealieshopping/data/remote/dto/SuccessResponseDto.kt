/*
 * Decodes a response whose message and error flag may both be absent.
 */
package net.torveza.mealieshopping.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SuccessResponseDto(
    val message: String? = null,
    val error: Boolean? = null,
)

/*
 * Serializable list summary: decoding requires id, while a missing name becomes null.
 */
package net.torveza.mealieshopping.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ShoppingListSummaryDto(
    val id: String,
    val name: String? = null,
)

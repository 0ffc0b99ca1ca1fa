/*
 * Serializable wrapper whose items list defaults to empty when absent.
 */
package net.torveza.mealieshopping.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PaginatedResponse<T>(
    val items: List<T> = emptyList(),
)

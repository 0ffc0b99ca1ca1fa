/*
 * Serializable unit with every field optional, so even an empty object decodes.
 */
package net.torveza.mealieshopping.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UnitDto(
    val id: String? = null,
    val name: String? = null,
    val abbreviation: String? = null,
)

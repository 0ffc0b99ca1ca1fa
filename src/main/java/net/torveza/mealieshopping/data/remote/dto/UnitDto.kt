package net.torveza.mealieshopping.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a unit object missing any key still decodes.
 */
@Suppress("PropertyName")
@Serializable
data class UnitDto(
    val id: String? = null,
    val name: String? = null,
    @SerialName("abbreviation")
    val abbreviation: String? = null,
)

package net.torveza.mealieshopping.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a food object missing any key still decodes.
 */
@Serializable
data class FoodDto(
    val id: String? = null,
    val name: String? = null,
)

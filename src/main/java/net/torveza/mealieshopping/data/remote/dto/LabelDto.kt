package net.torveza.mealieshopping.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a label object missing any key still decodes.
 */
@Serializable
data class LabelDto(
    val id: String? = null,
    val name: String? = null,
    val color: String? = null,
)

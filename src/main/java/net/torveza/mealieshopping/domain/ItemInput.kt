package net.torveza.mealieshopping.domain

/**
 * quantity stays null when the note carries no leading count.
 */
data class ItemInput(
    val note: String,
    val quantity: Double? = null,
)

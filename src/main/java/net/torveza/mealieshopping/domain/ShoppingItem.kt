package net.torveza.mealieshopping.domain

/**
 * Domain model, free of any Retrofit / Room / Android types.
 */
data class ShoppingItem(
    val id: String,
    val listId: String,
    val text: String,
    val checked: Boolean,
    val position: Int,
)

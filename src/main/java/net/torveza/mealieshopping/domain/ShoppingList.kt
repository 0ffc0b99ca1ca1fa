package net.torveza.mealieshopping.domain

/** A shopping list as the app shows it. */
data class ShoppingList(
    val id: String,
    val name: String,
)

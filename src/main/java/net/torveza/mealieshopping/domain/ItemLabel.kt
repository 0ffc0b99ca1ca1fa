package net.torveza.mealieshopping.domain

/** Display representation of a label attached to a shopping-list item. */
data class ItemLabel(
    val name: String,
    val color: String?
)

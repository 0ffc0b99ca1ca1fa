package net.torveza.mealieshopping.domain

/**
 * quantity stays null when the note carries no leading count.
 */
data class ItemInput(
    val note: String,
    val quantity: Double? = null,
)

// A leading count of 1 to 99, whitespace, then the item text.
private val QUANTITY_PREFIX = "^([1-9]\\d?)\\s+(\\S.*)$".toRegex()

fun parseItemInput(text: String): ItemInput {
    val trimmed = text.trim()
    // Without a 1-99 prefix, e.g. "100 eggs", the whole text is the note.
    val match = QUANTITY_PREFIX.find(trimmed) ?: return ItemInput(trimmed)
    val (qty, rest) = match.destructured
    return ItemInput(rest.trim(), qty.toDouble())
}

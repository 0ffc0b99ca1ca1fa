package net.torveza.mealieshopping.data

/**
 * The result of adding something to the list.
 *
 * - [Created] – a new list entry was created.
 * - [Merged] – the item was merged into an existing entry; carries the
 *   merged quantity.
 * - [Ignored] – nothing was submitted.
 */
sealed interface AddOutcome {
    data class Created(val itemId: String) : AddOutcome
    data class Merged(val quantity: Double) : AddOutcome
    /**
     * An object rather than a class, so every ignored add compares equal and carries no data.
     */
    data object Ignored : AddOutcome
}

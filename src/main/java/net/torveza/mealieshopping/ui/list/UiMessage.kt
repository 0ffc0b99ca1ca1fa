/*
 * Message for the list UI; a null retry offers no retry action.
 */
package net.torveza.mealieshopping.ui.list

data class UiMessage(
    val text: Int,
    val retry: (() -> Unit)? = null
)

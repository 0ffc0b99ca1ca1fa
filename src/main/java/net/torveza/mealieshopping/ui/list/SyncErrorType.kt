/*
 * Categories of sync failure that toSyncError reduces network errors to.
 */
package net.torveza.mealieshopping.ui.list

enum class SyncErrorType { AUTH, NETWORK, TLS, SERVER, UNKNOWN }

/*
 * Lists the three kinds a pending write can be: create, update or delete.
 */
package net.torveza.mealieshopping.data

enum class PendingWriteType { CREATE, UPDATE, DELETE }

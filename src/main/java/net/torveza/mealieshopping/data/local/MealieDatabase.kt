package net.torveza.mealieshopping.data.local

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Raise version whenever an entity changes; the builder below then drops every cached table
 * instead of migrating.
 */
@Database(
    entities = [ShoppingListEntity::class, ShoppingItemEntity::class],
    version = 1,
    exportSchema = false,
)
abstract class MealieDatabase : RoomDatabase() {
    abstract fun shoppingListDao(): ShoppingListDao

    companion object {
        // Destructive fallback: the DB is a cache of server state, so any schema
        // change just drops and re-fetches.
        fun build(context: Context): MealieDatabase =
            Room.databaseBuilder(context, MealieDatabase::class.java, "mealie-cache.db")
                .fallbackToDestructiveMigration()
                .build()
    }
}

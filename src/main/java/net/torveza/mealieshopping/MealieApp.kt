/*
 * Holds the app's one AppContainer, built in onCreate, so container can be read only after
 * onCreate has run.
 */
package net.torveza.mealieshopping

import android.app.Application

import net.torveza.mealieshopping.di.AppContainer

class MealieApp : Application() {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
    }
}

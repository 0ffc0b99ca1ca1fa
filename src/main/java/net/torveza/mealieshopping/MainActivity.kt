package net.torveza.mealieshopping

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import net.torveza.mealieshopping.ui.MealieRoot

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = (application as MealieApp).container
        setContent {
            MaterialTheme {
                Surface { MealieRoot(container) }
            }
        }
    }
}

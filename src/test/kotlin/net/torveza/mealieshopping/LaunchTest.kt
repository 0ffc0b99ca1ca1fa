package net.torveza.mealieshopping

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LaunchTest : AppTest() {
    @Test fun opensOnLoginScreenWithNothingSaved() {
        launch()
        waitForText(text(R.string.login_title))
        compose.onNodeWithText(text(R.string.login_button)).assertIsDisplayed()
    }
}

/*
 * Launches MainActivity through the Compose rule, waits for it to settle, then prints the unmerged
 * semantics tree and draws the decor view into a PNG. The w411dp-h891dp qualifier fixes the size
 * of that image.
 */
package com.example.oneplanne

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not a test: the program's start under Robolectric, the host here. Launches MainActivity, prints
 * what the first screen shows (its semantics tree) and saves it as target/main-activity.png.
 * Run: mvn test -Dtest=MainActivityRunner
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityRunner {

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // Lets the first composition and its pending effects finish, so the printed tree and the
        // image show a settled screen.
        rule.waitForIdle()
        println(rule.onRoot(useUnmergedTree = true).printToString())
        rule.runOnUiThread {
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // FileOutputStream throws if there is no target directory under the working directory.
            // PNG is lossless, so the quality of 100 is ignored.
            File("target/main-activity.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Saved target/main-activity.png")
    }
}

/*
 * Launches MainActivity under Robolectric on a fixed 360x640dp screen and waits until the phone
 * screen shows the AI friend entry. It then writes a PNG of the window and prints every text on
 * screen. The rule chain applies FreshApp and StandIns before the activity starts.
 */
package kr.belreria.ansim

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: launches MainActivity in Robolectric with the stand-in servers running and
 * ansim.server pointing at them, waits for the seeded phone screen, saves a picture of it as
 * target/start.png and prints the screen's text.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    /**
     * Not annotated as a rule itself; it runs as the innermost link of the chain below, so the
     * activity launches last.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshApp()).around(StandIns()).around(compose)

    @Test
    fun startsOnThePhoneScreenWithTheSeededData() {
        // Waits up to 10 seconds for the entry, which appears only after the data has loaded; a
        // timeout fails the test.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("AI 친구 하미")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("안심 전화").assertExists()

        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Drawing runs on the UI thread; the bitmap matches the decor view, so 360x640dp at xhdpi
        // gives 720x1280 pixels.
        compose.runOnUiThread { view.draw(Canvas(bitmap)) }
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // The unmerged tree gives each Text separately rather than merged into its parent's node.
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("== The first screen (picture: target/start.png)\n" + texts.joinToString("\n"))
    }
}

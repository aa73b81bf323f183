// Stand-in for the device's screen, touch and system pickers: starts the app as Android does (CrossfadePlayerApp, then
// MainActivity, from the manifest) over the device stand-ins serving -Dmusic=DIR, and runs -Dsteps=FILE, one command
// a line ('#' starts a comment):
//   texts                  print the texts on the screen ([editable text], (icon description))
//   tree                   print the semantics tree
//   tap TEXT               tap the node whose text or icon description is (else contains) TEXT, scrolling to it
//   type TEXT | clear      type into / clear the focused text field (else the first one)
//   swipe left|right TEXT  swipe the node with TEXT
//   back                   press the back button
//   wait MS                let MS milliseconds pass (playback and the app's timers run meanwhile)
//   pick PATH              answer the picker the app just opened with PATH in DIR ("." = DIR itself)
//   expect TEXT            fail unless a text on the screen contains TEXT
//   shot FILE.png          save a screenshot
// A command that finds no node fails the run. Run: mvn -B test -Dtest=AppConsole -Dmusic=DIR -Dsteps=FILE
// (its name is no *Test, so a plain `mvn -B test` leaves it out).
package com.bralevel.crossfadeplayer.stubs

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ApplicationProvider
import com.bralevel.crossfadeplayer.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppConsole {
    private val compose = createAndroidComposeRule<MainActivity>()

    // the device is set up before the app starts
    @get:Rule val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() { DeviceHost.install(ApplicationProvider.getApplicationContext(), File(arg("music"))) }
    }).around(compose)

    private fun arg(name: String) = System.getProperty(name) ?: error("usage: mvn -B test -Dtest=AppConsole -Dmusic=DIR -Dsteps=FILE")

    private fun texts(): List<String> {
        val out = mutableListOf<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.EditableText)?.let { out += "[${it.text}]" }
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            n.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += "($it)" }
            n.children.forEach { walk(it) }
        }
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { walk(it) }
        return out
    }

    // Nodes are looked up unmerged, so a tap lands on the text or icon itself, as a finger would.
    private fun exists(m: SemanticsMatcher) = compose.onAllNodes(m, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    private fun node(text: String): SemanticsNodeInteraction {
        val exact = hasText(text) or hasContentDescription(text)
        val m = if (exists(exact)) exact else hasText(text, substring = true) or hasContentDescription(text, substring = true)
        if (!exists(m)) for (i in compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices)
            runCatching { compose.onAllNodes(hasScrollToNodeAction())[i].performScrollToNode(m) }
        check(exists(m)) { "no node with text '$text' on the screen: ${texts()}" }
        return compose.onAllNodes(m, useUnmergedTree = true).onFirst()
    }

    private fun textField(): SemanticsNodeInteraction {
        val m = if (exists(hasSetTextAction() and isFocused())) hasSetTextAction() and isFocused() else hasSetTextAction()
        check(exists(m)) { "no text field on the screen: ${texts()}" }
        return compose.onAllNodes(m).onFirst()
    }

    private fun shot(path: String) {
        val bmp = compose.onAllNodes(isRoot()).onFirst().captureToImage().asAndroidBitmap()
        File(path).absoluteFile.apply { parentFile?.mkdirs() }.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screenshot ${bmp.width}x${bmp.height} -> ${File(path).absolutePath}")
    }

    @Test
    fun run() {
        for ((i, raw) in File(arg("steps")).readLines().withIndex()) {
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("#")) continue
            val cmd = line.substringBefore(' '); val arg = line.substringAfter(' ', "").trim()
            println("STEP ${i + 1}: $line")
            when (cmd) {
                "texts" -> println("  " + texts().joinToString(" | "))
                "tree" -> println(compose.onAllNodes(isRoot()).printToString(maxDepth = Int.MAX_VALUE))
                "tap" -> node(arg).performClick()
                "type" -> textField().performTextInput(arg)
                "clear" -> textField().performTextClearance()
                "swipe" -> node(arg.substringAfter(' ')).performTouchInput { if (arg.startsWith("left")) swipeLeft() else swipeRight() }
                "back" -> compose.activity.onBackPressedDispatcher.onBackPressed()
                "wait" -> DeviceHost.pass(arg.toLong(), compose)
                "pick" -> println("  -> " + DeviceHost.answerPicker(compose.activity, arg))
                "expect" -> check(texts().any { arg in it }) { "'$arg' is not on the screen: ${texts()}" }
                "shot" -> shot(arg)
                else -> error("unknown command: $line")
            }
            compose.waitForIdle()
        }
    }
}

// Stand-in for the device's screen, touch, system pickers and the rest of the device a user reaches: starts the app as
// Android does (CrossfadePlayerApp, then MainActivity, from the manifest) over the device stand-ins serving -Dmusic=DIR,
// and runs -Dsteps=FILE, one command a line ('#' starts a comment):
//   texts                  print the texts on the screen ([editable text], (icon description), <on>/<off> of a switch,
//                          <selected> of a chip, radio button or tab)
//   tree                   print the semantics tree
//   tap TEXT               tap the node whose text or icon description is (else contains) TEXT, a list's copy first,
//                          scrolling it fully on screen
//   tap TEXT #N            the same for the Nth such node in reading order
//   tap N after TEXT       tap the Nth control (button, icon button, switch, chip, radio, tab) after the text TEXT
//   slide VALUE TEXT       set the first slider after the text TEXT to VALUE, as a drag that ends there, and print
//                          the value the app took 300 ms later
//   type TEXT | clear      type into / clear the focused text field (else the first one)
//   swipe left|right|up|down TEXT   swipe the node with TEXT
//   back                   press the back button
//   wait MS                let MS milliseconds pass (playback and the app's timers run meanwhile; the sleep timer's
//                          countdown text reads this machine's clock, which wait does not move)
//   pick PATH              answer the picker the app just opened with PATH in DIR ("." = DIR itself)
//   expect TEXT            fail unless a text on the screen contains TEXT
//   shot FILE.png          save a screenshot
//   notification [TITLE]   print the notification's title, text and buttons / press its button TITLE
//   widget [TEXT]          place the home-screen widget (once) and print its texts / press its view with that text,
//                          description or id name (widget_next, ...)
//   media play|pause|next|previous   a headset's or the lock screen's media command, sent to the app's media session
//   device unplug | focus-loss | focus-loss-transient | focus-duck | focus-gain | swipe-away
//                          headphones unplugged, another app taking or giving back audio focus, the app swiped away
//                          from recents (its screen closes)
// A command that finds no node, or cannot act, fails the run. Run: mvn -B test -Dtest=AppConsole -Dmusic=DIR -Dsteps=FILE
// (its name is no *Test, so a plain `mvn -B test` leaves it out).
package com.bralevel.crossfadeplayer.stubs

import android.app.Notification
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.session.MediaSession
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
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
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.unit.toSize
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import com.bralevel.crossfadeplayer.MainActivity
import com.bralevel.crossfadeplayer.R
import com.bralevel.crossfadeplayer.widget.MusicWidgetProvider
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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

    private val app get() = RuntimeEnvironment.getApplication()

    /** Every node of every window (the screen, then dialogs), in reading order: a node before what it holds. */
    private fun nodes(): List<SemanticsNode> {
        fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
        return compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { it.all() }
    }

    private fun node(id: Int) = nodes().firstOrNull { it.id == id } ?: error("the node left the screen")
    private fun act(id: Int): SemanticsNodeInteraction = compose.onNode(SemanticsMatcher("#$id") { it.id == id }, useUnmergedTree = true)
    private fun SemanticsNode.ancestors() = generateSequence(parent) { it.parent }
    private fun SemanticsNode.scrolls() = SemanticsActions.ScrollBy in config
    // where the node lies, unclipped (boundsInRoot is clipped to what the containers show)
    private fun SemanticsNode.area() = Rect(positionInRoot, size.toSize())
    private fun scroll(id: Int, dx: Float, dy: Float) {
        compose.runOnUiThread { node(id).config[SemanticsActions.ScrollBy].action?.invoke(dx, dy) }
        compose.waitForIdle()
    }

    private fun texts(): List<String> {
        val out = mutableListOf<String>()
        fun walk(n: SemanticsNode) {
            val start = out.size
            n.config.getOrNull(SemanticsProperties.EditableText)?.let { out += "[${it.text}]" }
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            n.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += "($it)" }
            n.children.forEach { walk(it) }
            // a switch's, chip's, radio button's or tab's state goes beside its first text (or stands alone)
            val state = n.config.getOrNull(SemanticsProperties.ToggleableState)?.let { if (it == ToggleableState.On) "<on>" else "<off>" }
                ?: "<selected>".takeIf { n.config.getOrNull(SemanticsProperties.Selected) == true } ?: return
            if (out.size > start) out[start] += " $state" else out += state
        }
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { walk(it) }
        return out
    }

    /** Nodes are looked up unmerged, so a tap lands on the text or icon itself, as a finger would; only placed ones count. */
    private fun placed(m: SemanticsMatcher) = nodes().filter { m.matches(it) && it.layoutInfo.isPlaced }
    private fun inList(n: SemanticsNode) = n.ancestors().any { it.scrolls() }

    private fun find(text: String, nth: Int = 1): SemanticsNode =
        reach(hasText(text) or hasContentDescription(text), nth)
            ?: reach(hasText(text, substring = true) or hasContentDescription(text, substring = true), nth)
            ?: error("no node with text '$text'${if (nth > 1) " #$nth" else ""} on the screen: ${texts()}")

    /** The [nth] node matching [m], a list's copy first; the lists are scrolled on until that many were met. */
    private fun reach(m: SemanticsMatcher, nth: Int): SemanticsNode? {
        val met = LinkedHashSet<Int>()
        fun meet() = placed(m).forEach { met += it.id }
        meet()
        val lists = compose.onAllNodes(hasScrollToNodeAction(), useUnmergedTree = true).fetchSemanticsNodes().map { it.id }
        for (list in lists) {
            if (met.size >= nth && nodes().any { it.id in met && inList(it) }) break
            runCatching { act(list).performScrollToNode(m and SemanticsMatcher("placed") { it.layoutInfo.isPlaced }) }
            meet()
            while (met.size < nth && stepOn(list)) meet()
        }
        val shown = nodes().associateBy { it.id }
        return met.sortedBy { id -> shown[id]?.let { !inList(it) } ?: false }.getOrNull(nth - 1)?.let { shown[it] }
    }

    /** Scrolls the list [id] on by half its height; false at its end. */
    private fun stepOn(id: Int): Boolean {
        val list = node(id)
        val range = list.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) ?: return false
        val before = range.value()
        scroll(id, 0f, list.size.height / 2f)
        return range.value() > before
    }

    /** Scrolls every container around [id] so that the node is fully on screen; fails when it still is not. */
    private fun reveal(id: Int): SemanticsNodeInteraction {
        // along one axis: how far to scroll so that [lo, hi] lies in [from, to]; a node larger than the view need only overlap it
        fun into(lo: Float, hi: Float, from: Float, to: Float) = when {
            hi - lo > to - from + 1 -> if (hi <= from || lo >= to) lo - from else 0f
            lo < from -> lo - from
            hi > to -> hi - to
            else -> 0f
        }
        fun views(n: SemanticsNode) = n.ancestors().filter { it.scrolls() }.map { it.id to it.boundsInRoot }.toList() + (0 to generateSequence(n) { it.parent }.last().boundsInRoot)
        // inner first, each against its own whole view: one that is itself off screen is brought on by those around it
        for ((s, _) in views(node(id)).dropLast(1)) {
            val b = node(id).area(); val v = node(s).area()
            val dx = into(b.left, b.right, v.left, v.right); val dy = into(b.top, b.bottom, v.top, v.bottom)
            if (dx != 0f || dy != 0f) scroll(s, dx, dy)
        }
        val n = node(id); val b = n.area()
        check(views(n).all { (_, v) -> into(b.left, b.right, v.left, v.right) == 0f && into(b.top, b.bottom, v.top, v.bottom) == 0f }) {
            "'${n.config.getOrNull(SemanticsProperties.Text) ?: n.config.getOrNull(SemanticsProperties.ContentDescription) ?: "#$id"}' cannot be brought on screen" }
        return act(id)
    }

    /** The [nth] node after the text [label] in reading order that [what] accepts. */
    private fun after(label: String, nth: Int, kind: String, what: (SemanticsNode) -> Boolean): SemanticsNode {
        val t = find(label)
        // the text to the top of its list, so that what follows it there is laid out
        t.ancestors().firstOrNull { it.scrolls() }?.let { scroll(it.id, 0f, t.area().top - it.area().top) }
        val all = nodes()
        return all.drop(all.indexOfFirst { it.id == t.id } + 1).filter(what).getOrNull(nth - 1)
            ?: error("no $kind $nth after '$label' on the screen: ${texts()}")
    }

    private val CONTROLS = setOf(Role.Button, Role.Switch, Role.Checkbox, Role.RadioButton, Role.Tab, Role.DropdownList)
    private fun isControl(n: SemanticsNode) = SemanticsActions.OnClick in n.config || n.config.getOrNull(SemanticsProperties.Role) in CONTROLS

    private fun tap(arg: String) {
        val control = Regex("""(\d+) after (.+)""").matchEntire(arg)
        val numbered = Regex("""(.+) #(\d+)""").matchEntire(arg)
        val n = when {
            control != null -> after(control.groupValues[2], control.groupValues[1].toInt(), "control", ::isControl)
            numbered != null -> find(numbered.groupValues[1], numbered.groupValues[2].toInt())
            else -> find(arg)
        }
        check((sequenceOf(n) + n.ancestors()).none { SemanticsProperties.Disabled in it.config }) { "'$arg' is disabled" }
        reveal(n.id).performClick()
    }

    private fun slide(arg: String) {
        val value = arg.substringBefore(' ').toFloat()
        val slider = after(arg.substringAfter(' '), 1, "slider") { SemanticsActions.SetProgress in it.config }
        reveal(slider.id).performSemanticsAction(SemanticsActions.SetProgress) { it(value) }
        DeviceHost.pass(300, compose)  // the value the app took, once it has been through the settings store
        node(slider.id).config[SemanticsProperties.ProgressBarRangeInfo].let { println("  slider ${it.range}: ${it.current}") }
    }

    private fun swipe(arg: String) {
        val way = arg.substringBefore(' ')
        reveal(find(arg.substringAfter(' ')).id).performTouchInput {
            // up and down: a thumb's stroke from the node's middle, as a small title would get
            when (way) { "left" -> swipeLeft(); "right" -> swipeRight(); "up" -> swipe(center, center.copy(y = center.y - 300f), 300)
                "down" -> swipe(center, center.copy(y = center.y + 300f), 300); else -> error("swipe left|right|up|down TEXT") }
        }
    }

    private fun textField(): SemanticsNodeInteraction {
        val m = if (placed(hasSetTextAction() and isFocused()).isNotEmpty()) hasSetTextAction() and isFocused() else hasSetTextAction()
        check(placed(m).isNotEmpty()) { "no text field on the screen: ${texts()}" }
        return compose.onAllNodes(m).onFirst()
    }

    private fun shot(path: String) {
        val bmp = compose.onAllNodes(isRoot()).onFirst().captureToImage().asAndroidBitmap()
        File(path).absoluteFile.apply { parentFile?.mkdirs() }.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screenshot ${bmp.width}x${bmp.height} -> ${File(path).absolutePath}")
    }

    /** The shade: the app's notification, or a button on it pressed. */
    private fun notification(button: String) {
        // Only the first active notification is read, whatever else the shade would show on a
        // device.
        val n = app.getSystemService(NotificationManager::class.java)!!.activeNotifications.firstOrNull()?.notification
            ?: error("no notification is shown")
        if (button.isEmpty()) println("  " + listOfNotNull(n.extras.getCharSequence(Notification.EXTRA_TITLE),
            n.extras.getCharSequence(Notification.EXTRA_TEXT)).joinToString(" | ") + " | buttons: " + n.actions.joinToString(" | ") { it.title })
        else (n.actions.firstOrNull { it.title.toString() == button } ?: error("no button '$button' on the notification")).actionIntent.send()
    }

    private var widgetId = 0

    /** The home screen: the app's widget placed once, its texts, or a view on it pressed. */
    private fun widget(what: String) {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        if (widgetId == 0) widgetId = widgets.createWidget(MusicWidgetProvider::class.java, R.layout.widget_music)
        fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())
        val views = widgets.getViewFor(widgetId).all()
        fun View.label() = listOfNotNull((this as? TextView)?.text?.toString(), contentDescription?.let { "($it)" }).joinToString(" ")
        if (what.isEmpty()) { println("  " + views.map { it.label() }.filter { it.isNotEmpty() }.joinToString(" | ") + " | buttons: " +
            views.filter { it.hasOnClickListeners() }.joinToString(" | ") { app.resources.getResourceEntryName(it.id) }); return }
        val v = views.firstOrNull { (it as? TextView)?.text?.toString() == what || it.contentDescription?.toString() == what }
            ?: views.firstOrNull { it.id != View.NO_ID && app.resources.getResourceEntryName(it.id) == what }
            ?: error("no view '$what' on the widget")
        shadowOf(app).clearNextStartedActivities()
        v.performClick()
        shadowOf(app).nextStartedActivity?.let { println("  -> opens ${it.component?.className}") }
    }

    /** A transport command reaching the app's media session as the system sends it (its session callback binder). */
    private fun media(command: String) {
        val service = DeviceHost.service?.get() ?: error("the playback service is not running")
        val session = service.javaClass.getDeclaredField("mediaSession").apply { isAccessible = true }.get(service)
        val framework = session.javaClass.getMethod("getMediaSession").invoke(session) as MediaSession
        val stub = MediaSession::class.java.getDeclaredField("mCbStub").apply { isAccessible = true }.get(framework)
        val method = mapOf("play" to "onPlay", "pause" to "onPause", "next" to "onNext", "previous" to "onPrevious")[command]
            ?: error("media play|pause|next|previous")
        // The command names com.android.systemui as its sender but carries this process's pid and
        // uid, where on a device they are those of the process that sent it.
        stub.javaClass.getMethod(method, String::class.java, Int::class.java, Int::class.java).invoke(stub, "com.android.systemui", Process.myPid(), Process.myUid())
    }

    private var closed = false

    private fun device(event: String) {
        val focus = mapOf("focus-loss" to AudioManager.AUDIOFOCUS_LOSS, "focus-loss-transient" to AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
            "focus-duck" to AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, "focus-gain" to AudioManager.AUDIOFOCUS_GAIN)
        when (event) {
            "unplug" -> app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
            in focus -> (shadowOf(app.getSystemService(AudioManager::class.java)).lastAudioFocusRequest?.audioFocusRequest?.onAudioFocusChangeListener
                ?: error("the app has not asked for audio focus")).onAudioFocusChange(focus.getValue(event))
            "swipe-away" -> {
                // the task goes, and with it the screen that bound the service; a service that stopped itself then ends
                compose.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED); closed = true
                val service = DeviceHost.service ?: error("the playback service is not running")
                service.get().onTaskRemoved(Intent(app, MainActivity::class.java))
                if (shadowOf(service.get()).isStoppedBySelf) service.destroy()
            }
            else -> error("device unplug|focus-loss|focus-loss-transient|focus-duck|focus-gain|swipe-away")
        }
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
                "tap" -> tap(arg)
                "slide" -> slide(arg)
                "type" -> textField().performTextInput(arg)
                "clear" -> textField().performTextClearance()
                "swipe" -> swipe(arg)
                "back" -> compose.activity.onBackPressedDispatcher.onBackPressed()
                "wait" -> DeviceHost.pass(arg.toLong(), if (closed) null else compose)
                "pick" -> println("  -> " + DeviceHost.answerPicker(compose.activity, arg))
                "expect" -> check(texts().any { arg in it }) { "'$arg' is not on the screen: ${texts()}" }
                "shot" -> shot(arg)
                "notification" -> notification(arg)
                "widget" -> widget(arg)
                "media" -> media(arg)
                "device" -> device(arg)
                else -> error("unknown command: $line")
            }
            // what was pressed outside the screen reaches the app as the system delivers it
            if (cmd in setOf("notification", "widget", "media", "device") && arg.isNotEmpty()) DeviceHost.pass(300, if (closed) null else compose)
            if (!closed) compose.waitForIdle()
        }
    }
}

/*
 * Gives the UI tests shared steps over the Compose test rule inherited from AppTest. Nodes are
 * looked up in the unmerged tree, only among placed ones, after every scrollable list has been
 * scrolled toward them, and each action is followed by pass with a settle time. after finds a
 * control by the label it follows among its siblings. isTab and tabs read the tab bar through its
 * grandchildren's text, and stored reads or writes the app's own settings store by blocking on a
 * suspend call.
 */
package com.bralevel.crossfadeplayer

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import com.bralevel.crossfadeplayer.data.SettingsStore
import kotlinx.coroutines.runBlocking

/** AppTest with the steps the settings, hearing-sensitivity and playlist tests share. */
abstract class UiSteps : AppTest() {
    /** The first node matching [m] (unmerged), scrolling the lists to it first. */
    fun find(m: SemanticsMatcher): SemanticsNodeInteraction = checkNotNull(findOrNull(m)) { "nothing matches $m in\n" + compose.onAllNodes(isRoot(), true).onFirst().printToString(99) }

    /**
     * Every list is scrolled toward a node that is not yet placed, with no stop once one list
     * shows it. A list that cannot reach the node throws, and runCatching swallows that. The
     * result is null only when no list brought the node on screen.
     */
    private fun findOrNull(matcher: SemanticsMatcher): SemanticsNodeInteraction? {
        // a list composes the items it is about to show before it places them: only placed nodes are on screen
        val m = matcher and SemanticsMatcher("placed") { it.layoutInfo.isPlaced }
        fun there() = compose.onAllNodes(m, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        if (!there()) for (i in compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices)
            runCatching { compose.onAllNodes(hasScrollToNodeAction())[i].performScrollToNode(m) }
        if (!there()) return null
        return compose.onAllNodes(m, useUnmergedTree = true).onFirst().also(::scrolledIntoView)
    }

    /** A node composed just past the end of a list is scrolled into view, and the list comes to rest, before it is touched. */
    private fun scrolledIntoView(n: SemanticsNodeInteraction) { if (runCatching { n.performScrollTo() }.isSuccess) pass(300) }

    /** Taps the node showing [text] (or with that icon description) once it is scrolled into view. */
    fun press(text: String) { find(hasText(text) or hasContentDescription(text)).performClick(); pass(300) }

    /**
     * Finds a fetched node again by its semantics id, so the interaction acts on that very node
     * rather than on whatever a matcher would pick first.
     */
    private fun byId(n: SemanticsNode) = compose.onNode(SemanticsMatcher("#${n.id}") { it.id == n.id }, useUnmergedTree = true)

    /** The [nth] control with [role] after the text [label] among its siblings (a settings row's switch, a card's buttons). */
    fun after(label: String, role: Role, nth: Int = 0): SemanticsNodeInteraction {
        // A label in a list first (the tab bar repeats the tab names the appearance list shows).
        val t = (findOrNull(hasText(label) and hasAnyAncestor(hasScrollToNodeAction())) ?: find(hasText(label))).fetchSemanticsNode()
        val siblings = t.parent!!.children
        // Counting starts from the label itself, and only siblings with the role count: in a row
        // [label, switch] with role Switch, c is [switch] and nth 0 picks it.
        val c = siblings.drop(siblings.indexOfFirst { it.id == t.id }).filter { it.config.getOrNull(SemanticsProperties.Role) == role }
        check(c.size > nth) { "no $role after $label in\n" + compose.onAllNodes(isRoot(), true).onFirst().printToString(99) }
        return byId(c[nth]).also(::scrolledIntoView)
    }

    /**
     * A tab's label text sits on a grandchild of the Role.Tab node; its text list is joined before
     * comparing.
     */
    fun isTab(label: String) = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab) and
        SemanticsMatcher("has label $label") { n -> n.children.any { c -> c.children.any { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == label } } }

    fun tapTab(label: String) { find(isTab(label)).performClick(); pass(1000) }

    /** The tab bar's labels, in bar order. */
    fun tabs(): List<String> = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab), true)
        .fetchSemanticsNodes().map { it.children.firstNotNullOf { c -> c.children.firstNotNullOfOrNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() } } }

    /**
     * field counts among all unmerged nodes that accept text; the whole text is replaced, not
     * appended.
     */
    fun type(text: String, field: Int = 0) { compose.onAllNodes(hasSetTextAction(), true)[field].performTextReplacement(text); pass(300) }

    /**
     * The back press is sent to the activity's dispatcher on the UI thread, then 1000 ms pass.
     */
    fun back() { compose.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }; pass(1000) }

    /** What the app's settings store holds now. */
    fun <T> stored(read: suspend SettingsStore.() -> T): T = runBlocking { app.repository.settingsStore.read() }

    /** The colour the app's root content (below the hearing-sensitivity bar) is drawn with. */
    fun appBackground() = compose.onAllNodes(isRoot(), true).onFirst().fetchSemanticsNode().children[1]
        .config[SemanticsProperties.BackgroundColor]()

    /**
     * Reads a field by reflection even when it is private; the cast is unchecked, so a wrong T
     * fails only where the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T
}

/*
 * Drives the app through its settings screens and checks both what the screen then shows and what
 * the settings store holds, reading the store through stored. Most tests tap through the UI as a
 * user would, following steps with pass() before checking. The last two tests call the store
 * directly, to check its defaults, the rules on presets and how list-valued settings are encoded.
 */
package com.bralevel.crossfadeplayer

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.bralevel.crossfadeplayer.data.ALL_TAB_IDS
import com.bralevel.crossfadeplayer.data.TabBarPosition
import com.bralevel.crossfadeplayer.data.ThemeMode
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsTest : UiSteps() {
    /**
     * Hiding the queue and moving playlists up one place: the settings list still holds all seven
     * tabs, so the up arrow swaps playlists with genre, giving the stored order library, player,
     * queue, album, artist, playlists, genre. The bar leaves the hidden queue out of that order,
     * so it shows six labels.
     */
    @Test
    fun appearanceSettingsOrderHideAndMoveTheTabBar() {
        // Seven tabs in their default order before anything is changed.
        assertEquals(listOf("フォルダ", "再生", "キュー", "アルバム", "アーティスト", "ジャンル", "プレイリスト"), tabs())
        tap("設定"); tap("外観")
        // The switch after a tab's name shows or hides that tab; one click turns the queue's off.
        after("キュー", Role.Switch).performClick(); pass()
        after("プレイリスト", Role.Button).performClick(); pass() // the row's up arrow
        tap("上部"); pass()
        assertEquals(listOf("フォルダ", "再生", "アルバム", "アーティスト", "プレイリスト", "ジャンル"), tabs())
        // Hidden tabs are stored by id, not by label.
        assertEquals(setOf("queue"), stored { observeHiddenTabs().first() })
        // The hidden queue keeps its place in the stored order; only the bar leaves it out.
        assertEquals(listOf("library", "player", "queue", "album", "artist", "playlists", "genre"), stored { observeTabOrder().first() })
        assertEquals(TabBarPosition.TOP, stored { observeTabBarPosition().first() })
        val bar = find(isTab("フォルダ")).fetchSemanticsNode().boundsInRoot
        // With the bar at the top, the library tab ends above half the window's height.
        assertTrue("bar at the top: $bar", bar.bottom < activity.window.decorView.height / 2)
    }

    /**
     * Reopening the library tab two folders deep returns to the top folder, where Artist B is
     * listed again. Back goes up a level inside a folder and asks only at the top. Cancelling
     * keeps the activity, and confirming finishes it.
     */
    @Test
    fun libraryTabReturnsToTheTopFolderAndBackAsksBeforeExiting() {
        addFolder()
        tap("Artist A"); tap("Album One")
        tapTab("フォルダ") // the tab already shown
        assertTrue(shows("Artist B"))
        tap("Artist A")
        back() // inside a folder back goes up, without asking
        assertTrue(shows("Artist B"))
        assertFalse(shows("アプリを終了しますか？"))
        back()
        assertTrue(shows("アプリを終了しますか？"))
        tap("キャンセル")
        assertFalse(activity.isFinishing)
        back(); tap("終了")
        assertTrue(activity.isFinishing)
    }

    // Every route opens from its tab or button.
    @Test
    fun everyTabAndRouteOpens() {
        // Each tab is paired with a text expected on its page; the tab's name is the failure
        // message.
        addFolder()
        for ((tab, text) in listOf("再生" to "再生中", "キュー" to "再生中のキュー", "アルバム" to "Album Two",
            "アーティスト" to "Artist B", "ジャンル" to "Jazz", "プレイリスト" to "自動プレイリスト")) {
            tapTab(tab)
            assertTrue(tab, shows(text))
        }
        // The button after the queue heading opens the queue history.
        tapTab("キュー"); after("再生中のキュー", Role.Button).performClick(); pass(1000)
        assertTrue(shows("キュー履歴"))
        tapTab("フォルダ"); tap("検索"); pass(1000)
        assertTrue(shows("曲名・アーティスト・アルバム"))
        for ((entry, text) in listOf("聴覚過敏モードの設定" to "ONのとき", "外観" to "アクセントカラー",
            "再生速度・ループ・タイマー・イコライザー" to "イコライザー", "高度な設定" to "早送り・巻き戻しの間隔")) {
            // Settings is opened again on each round, and back closes the page the entry opened
            // before the next entry.
            tap("設定"); pass(1000); tap(entry); pass(1000)
            assertTrue(entry, shows(text))
            back()
        }
    }

    /**
     * Choosing the AMOLED theme and the green swatch stores both and applies them: the background
     * turns black, and the accent reaches an on switch's track and the selected swatch.
     */
    @Test
    fun themeModeAndAccentColourAreStoredAndApplied() {
        tap("設定"); tap("外観")
        tap("ブラック(AMOLED)")
        // The swatch is matched by the colour that its BackgroundColor property gives when
        // invoked, not by a label.
        find(SemanticsMatcher("green swatch") { it.config.getOrNull(SemanticsProperties.BackgroundColor)?.invoke() == Color(0xFF4CAF50) })
            .performClick()
        pass()
        assertEquals(ThemeMode.BLACK_AMOLED, stored { observeThemeMode().first() })
        // The accent is stored as the ARGB Long of the chosen colour, 0xFF4CAF50 for this green.
        assertEquals(0xFF4CAF50, stored { observeAccentColor().first() })
        // The radio button beside the AMOLED label shows the saved mode as selected.
        find(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton) and hasAnySibling(hasText("ブラック(AMOLED)")))
            .assertIsSelected()
        assertEquals(Color.Black, appBackground())
        // a shown tab's switch is on, so its track takes the accent
        assertEquals(Color(0xFF4CAF50), after("フォルダ", Role.Switch).fetchSemanticsNode().config[SemanticsProperties.BackgroundColor]())
        // Exactly one node is described as selected, and its parent is the green swatch; single()
        // fails if none or several are marked.
        assertEquals(Color(0xFF4CAF50), compose.onAllNodes(hasContentDescription("選択中"), true).fetchSemanticsNodes().single()
            .parent!!.config[SemanticsProperties.BackgroundColor]())
    }

    /**
     * Every advanced switch starts on, so one click each stores false for all seven. The slider
     * set to 20000 stores 20000 ms, which the page shows as 20 seconds.
     */
    @Test
    fun advancedSettingsTogglesAreStoredAndReadBack() {
        addFolder()
        tap("設定"); tap("高度な設定")
        val switches = listOf("戻るボタンでアプリを閉じる時に確認する", "最近使ったアプリからスワイプで消したら再生も止める",
            "キューで右にスワイプして曲を取り除く", "再生画面で上下にスワイプして次/前の曲", "曲一覧のファイル操作(名前変更・削除)メニュー",
            "一時停止/再生の時にフェードする", "歌詞表示中は画面を消さない")
        for (label in switches) { after(label, Role.Switch).performClick(); pass() }
        find(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(20_000f) }
        pass()
        assertEquals(20_000L, stored { observeSeekIntervalMs().first() })
        assertEquals(List(7) { false }, stored {
            listOf(observeConfirmExit().first(), observeStopPlaybackOnAppSwipeAway().first(), observeQueueSwipeToRemoveEnabled().first(),
                observePlayerSwipeGestureEnabled().first(), observeFileOperationsEnabled().first(),
                observePauseResumeFadeEnabled().first(), observeKeepScreenOnForLyrics().first())
        })
        // Leaving and reopening the page makes it read the switches back from the store.
        tap("戻る"); tap("高度な設定")
        for (label in switches) after(label, Role.Switch).assertIsOff()
        assertTrue(shows("20秒"))
        // with the confirmation off, back on the library exits at once
        tapTab("フォルダ"); back()
        assertFalse(shows("アプリを終了しますか？"))
        assertTrue(activity.isFinishing)
    }

    // The store as the app builds it, its defaults and the rules on presets.
    @Test
    fun storeDefaultsAndPresetRules() {
        pass() // the app seeds the default presets as it starts
        // Defaults, in the order read below: crossfade 15000 ms, lyrics font 14 sp, seek assist
        // on, seek interval 10000 ms, and file operations, pause fade and keep-screen-on all on.
        assertEquals(listOf(15_000L, 14, true, 10_000L, true, true, true), stored {
            listOf(observeCrossfadeDurationMs().first(), observeLyricsFontSizeSp().first(), observeSeekAssistEnabled().first(),
                observeSeekIntervalMs().first(), observeFileOperationsEnabled().first(),
                observePauseResumeFadeEnabled().first(), observeKeepScreenOnForLyrics().first())
        })
        // Seeding the presets does not make one active.
        assertNull(stored { observeActivePresetId().first() })
        val seeded = stored { observePresets().first() }
        assertEquals(listOf("常時背景音(白色雑音)", "境目だけ背景音(白色雑音)"), seeded.map { it.name })
        // Removing a preset that is not active leaves the active id alone; removing the active one
        // clears it to null.
        stored { setActivePresetId(seeded[0].id) }
        stored { removePreset(seeded[1].id) }
        assertEquals(seeded[0].id, stored { observeActivePresetId().first() })
        stored { removePreset(seeded[0].id) }
        assertNull(stored { observeActivePresetId().first() })
        // A second seeding, after every preset was removed, adds nothing back, so an empty list
        // alone does not trigger seeding.
        stored { seedDefaultPresetsIfNeeded() }
        assertEquals(emptyList<Any>(), stored { observePresets().first() })
    }

    // List-valued settings survive their encodings.
    @Test
    fun listSettingsRoundTrip() {
        // The unknown id is dropped and the tabs left out are appended in ALL_TAB_IDS order, so
        // the result holds every tab once.
        stored { setTabOrder(listOf("playlists", "gone", "library")) }
        assertEquals(listOf("playlists", "library") + (ALL_TAB_IDS - setOf("playlists", "library")), stored { observeTabOrder().first() })
        stored { setHiddenTabs(setOf("queue", "genre")) }
        assertEquals(setOf("queue", "genre"), stored { observeHiddenTabs().first() })
        // Clearing the hidden tabs reads back as an empty set too.
        stored { setHiddenTabs(emptySet()) }
        assertEquals(emptySet<String>(), stored { observeHiddenTabs().first() })
        // Folder paths holding a comma and a slash come back whole.
        stored { setExcludedFolders(setOf("Artist A/Album, One", "Artist B")) }
        assertEquals(setOf("Artist A/Album, One", "Artist B"), stored { observeExcludedFolders().first() })
        // Names and URIs holding commas round-trip in the order they were added; add returns the
        // entry whose id removal takes.
        val rain = stored { addCustomBackgroundSound("Rain, soft", "content://sounds/rain,1") }
        stored { addCustomBackgroundSound("Fan", "content://sounds/fan") }
        assertEquals(listOf("Rain, soft" to "content://sounds/rain,1", "Fan" to "content://sounds/fan"),
            stored { observeCustomBackgroundSounds().first() }.map { it.name to it.uri })
        stored { removeCustomBackgroundSound(rain.id) }
        assertEquals(listOf("Fan"), stored { observeCustomBackgroundSounds().first() }.map { it.name })
    }
}

/*
 * Adds two default white-noise presets, one for each transition mode, but only on the first run
 * and only when the preset list is empty.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun seedDefaultPresetsIfNeededEdit(prefs: MutablePreferences) {
    // This flag makes seeding one-shot: once it is set, later calls return early even if the user
    // has since deleted every preset.
    if (prefs[KEY_SEEDED_DEFAULT_PRESETS] == true) return

    val currentPresets = prefs[KEY_PRESETS].orEmpty()
        .let(::decodePresets)
    if (currentPresets.isEmpty()) {
        val sound = "synth:WHITE"
        prefs[KEY_PRESETS] = encodePresets(
            listOf(
                HearingSensitivityPreset(
                    java.util.UUID.randomUUID().toString(),
                    "常時背景音(白色雑音)",
                    TransitionMode.CONSTANT_BACKGROUND,
                    sound,
                    0.4f,
                    15000L,
                ),
                HearingSensitivityPreset(
                    java.util.UUID.randomUUID().toString(),
                    "境目だけ背景音(白色雑音)",
                    TransitionMode.GAP_ONLY_BACKGROUND,
                    sound,
                    0.4f,
                    15000L,
                ),
            ),
        )
    }
    // This flag is set even when presets already existed, so a list that was non-empty at first is
    // never seeded later.
    prefs[KEY_SEEDED_DEFAULT_PRESETS] = true
}

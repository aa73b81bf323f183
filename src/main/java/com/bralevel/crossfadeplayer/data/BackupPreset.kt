/*
 * Immutable value record grouping a preset's name, mode, background sound, volume and transition
 * duration.
 */
package com.bralevel.crossfadeplayer.data

data class BackupPreset(val name: String, val mode: String, val backgroundSoundSelection: String, val backgroundVolume: Float, val transitionDurationMs: Long)

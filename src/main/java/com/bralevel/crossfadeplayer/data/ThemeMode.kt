package com.bralevel.crossfadeplayer.data

// テーマモード enum
enum class ThemeMode { LIGHT, DARK, BLACK_AMOLED, AUTO_TIME, SYSTEM }

package com.bralevel.crossfadeplayer.ui.library

// Default content type for list entries: none
val SongListBKeyDefault: (Any?) -> Any? = { null }

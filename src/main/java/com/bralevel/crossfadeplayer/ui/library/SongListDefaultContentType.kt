package com.bralevel.crossfadeplayer.ui.library

// Default content type for list entries: none
val SongListDefaultContentType: (Any?) -> Any? = { null }

/*
 * Provides the string comparator used for folder and file names, and the library's default song
 * order built on it.
 */
package com.bralevel.crossfadeplayer.data

/**
 * Compares runs of digits by their number, so "2 曲" comes before "10 曲"; other text is compared
 * ignoring case.
 */
object NaturalOrder : Comparator<String> {
    private val CHUNK = Regex("""\d+|\D+""")

    override fun compare(a: String, b: String): Int {
        // Each string is split into alternating digit and non-digit runs: "track10.mp3" gives
        // [track, 10, .mp3].
        val x = CHUNK.findAll(a).map { it.value }.toList()
        val y = CHUNK.findAll(b).map { it.value }.toList()
        for (i in 0 until minOf(x.size, y.size)) {
            val p = x[i]
            val q = y[i]
            val c = if (p[0] in '0'..'9' && q[0] in '0'..'9') {
                // Leading zeros dropped, a longer number is larger; no overflow for long runs.
                val pn = p.trimStart('0')
                val qn = q.trimStart('0')
                // Digit runs of equal length compare as text, which matches their numeric order;
                // "007" against "7" ties here and is settled by the final line.
                if (pn.length != qn.length) pn.length - qn.length else pn.compareTo(qn)
            } else {
                p.compareTo(q, ignoreCase = true)
            }
            if (c != 0) return c
        }
        // When one string runs out of runs first, it sorts first; a full tie falls back to
        // compareTo, so "a" and "A" never compare as 0.
        return if (x.size != y.size) x.size - y.size else a.compareTo(b)
    }
}

/**
 * The library's play order: folder (categoryPath), then file name, both in natural order.
 */
fun sortedForPlayback(songs: List<Song>): List<Song> =
    songs.sortedWith(compareBy<Song, String>(NaturalOrder) { it.categoryPath }.thenBy(NaturalOrder) { it.displayName })

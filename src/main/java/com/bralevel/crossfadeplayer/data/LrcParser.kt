/*
 * Parses LRC text into LyricLine entries sorted by time. Each line with time tags gives one entry
 * per tag, all sharing the text after the last tag and any leading **label**.
 */
package com.bralevel.crossfadeplayer.data

private val TIME_TAG = Regex("""\[(\d{2}):(\d{2})[.:](\d{2,3})]""")
private val LEADING_PART = Regex("""^\*\*([^*]+)\*\*\s*(.*)$""")

fun parseLrc(content: String): List<LyricLine> {
    val lines = mutableListOf<LyricLine>()
    for (raw in content.lineSequence()) {
        val tags = TIME_TAG.findAll(raw).toList()
        if (tags.isEmpty()) continue
        // Anything before or between the tags is dropped. Only the text after the last tag is
        // kept.
        val rest = raw.substring(tags.last().range.last + 1).trim()
        val partMatch = LEADING_PART.find(rest)
        val (part, text) = if (partMatch != null) {
            partMatch.groupValues[1] to partMatch.groupValues[2]
        } else {
            null to rest
        }
        for (tag in tags) {
            val minutes = tag.groupValues[1].toLong()
            val seconds = tag.groupValues[2].toLong()
            val fracStr = tag.groupValues[3]
            // Two digits are hundredths: [01:02.50] gives 60000 + 2000 + 500 = 62500 ms, the same
            // as [01:02.500].
            val frac = if (fracStr.length == 2) fracStr.toLong() * 10 else fracStr.toLong()
            val ms = minutes * 60_000 + seconds * 1_000 + frac
            lines += LyricLine(ms, part, text)
        }
    }
    return lines.sortedBy { it.timeMs }
}

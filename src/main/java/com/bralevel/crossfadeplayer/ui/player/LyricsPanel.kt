/*
 * Renders timed lyric lines as a scrolling list. The line whose start time was last passed is
 * highlighted and kept about a third of the way down the panel, and tapping any line seeks to its
 * time. The panel picks one layout for every row: the label sits in a cell beside the lyric, or
 * above the lyric when any label is too long or any lyric would overflow the width left beside
 * that cell. LyricRow draws one row in the chosen layout, and PartLabelText draws the small label
 * inside the fixed-width cell.
 */
package com.bralevel.crossfadeplayer.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bralevel.crossfadeplayer.data.LyricLine

private val CURRENT_TEXT_COLOR = Color.White
private val DIM_TEXT_COLOR = Color.White.copy(alpha = 0.55f)
private val CURRENT_HIGHLIGHT_BG = Color.White.copy(alpha = 0.14f)
private val PART_LABEL_WIDTH = 46.dp
private val PART_LABEL_GAP = 6.dp
/**
 * A label longer than this many characters switches every row to the stacked layout.
 */
private const val INLINE_MAX_LABEL_CHARS = 5

@Composable
fun LyricsPanel(
    lines: List<LyricLine>,
    positionMs: Long,
    fontSizeSp: Int,
    onSeek: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    if (lines.isEmpty()) return

    // Gives the index of the last line starting at or before the position. For example, times 0,
    // 5000 and 9000 at position 6000 give 1. Before the first line's time, indexOfLast returns -1,
    // which is clamped so the first line is highlighted.
    val currentIndex = remember(lines, positionMs) {
        lines.indexOfLast { it.timeMs <= positionMs }.coerceAtLeast(0)
    }

    val listState = rememberLazyListState()
    val density = LocalDensity.current
    val measurer = rememberTextMeasurer()

    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        val maxHeightPx = with(density) { maxHeight.toPx() }

        // This is computed once for the whole list, so all rows share one layout. It is only
        // recomputed when the lines, panel width or font size change.
        val labelAboveLyric: Boolean = remember(lines, maxWidth, fontSizeSp) {
            // Width left for the lyric beside the label cell, gap and the row's 4dp padding on each
            // side. For example, a 360dp panel leaves 360 - 46 - 6 - 8 = 300dp.
            val inlineBudget = with(density) { (maxWidth - PART_LABEL_WIDTH - PART_LABEL_GAP - 8.dp).toPx() }
            lines.any { line ->
                val longLabel = (line.partLabel?.length ?: 0) > INLINE_MAX_LABEL_CHARS
                // Measured unwrapped on one line, so the width is the full text length. The
                // measurement uses the Medium weight the current line is drawn with.
                val longText = measurer.measure(
                    text = line.text,
                    style = TextStyle(fontSize = fontSizeSp.sp, fontWeight = FontWeight.Medium),
                    softWrap = false,
                    maxLines = 1,
                ).size.width > inlineBudget
                // A single qualifying line is enough, since any stops at the first true result.
                longLabel || longText
            }
        }

        // Keep the current line about a third of the way down the panel
        LaunchedEffect(currentIndex, labelAboveLyric, maxHeightPx) {
            // The effect also reruns when the layout mode or panel height changes, because both
            // move where the current row sits.
            val target = maxHeightPx / 3f
            // This is only found if the current row is already laid out. For example, an offset of
            // 500px in a 1200px panel (target 400px) scrolls 100px.
            val info = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == currentIndex }
            if (info != null) {
                listState.animateScrollBy(info.offset - target)
            } else {
                // The row is off screen, so it is first snapped to the top and then scrolled back
                // by the target. Near the list's start the backward scroll stops at zero, leaving
                // the row higher.
                listState.scrollToItem(currentIndex)
                listState.animateScrollBy(-target)
            }
        }

        LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
            itemsIndexed(lines) { index, line ->
                LyricRow(
                    line = line,
                    isCurrent = index == currentIndex,
                    fontSizeSp = fontSizeSp,
                    labelAboveLyric = labelAboveLyric,
                    onClick = { onSeek(line.timeMs) },
                )
            }
        }
    }
}

@Composable
private fun LyricRow(
    line: LyricLine,
    isCurrent: Boolean,
    fontSizeSp: Int,
    labelAboveLyric: Boolean,
    onClick: () -> Unit,
) {
    val textColor = if (isCurrent) CURRENT_TEXT_COLOR else DIM_TEXT_COLOR
    val weight = if (isCurrent) FontWeight.Medium else FontWeight.Normal

    // Clickable comes before the padding, so the whole row is tappable. The background sits inside
    // the outer 2dp padding, so adjacent rows stay visibly apart.
    val rowModifier = Modifier
        .fillMaxWidth()
        .clickable(onClick = onClick)
        .padding(vertical = 2.dp)
        .then(
            if (isCurrent) {
                Modifier
                    .background(CURRENT_HIGHLIGHT_BG, RoundedCornerShape(8.dp))
                    .padding(horizontal = 4.dp, vertical = 4.dp)
            } else {
                // This matches the current row's inner padding so row sizes and text positions
                // don't shift when the highlight moves.
                Modifier.padding(horizontal = 4.dp, vertical = 4.dp)
            }
        )

    val label = line.partLabel
    if (labelAboveLyric) {
        // Fallback: label on top, lyric below
        Column(modifier = rowModifier) {
            if (!label.isNullOrBlank()) {
                PartLabelText(label, textColor, alignEnd = false)
            }
            Text(
                text = line.text,
                color = textColor,
                fontSize = fontSizeSp.sp,
                fontWeight = weight,
            )
        }
    } else {
        // Primary: fixed-width label cell + fixed reserved gap + lyric
        Row(
            modifier = rowModifier,
            verticalAlignment = Alignment.Bottom,
        ) {
            if (!label.isNullOrBlank()) {
                // The label is aligned to the end of the cell, so it sits against the gap next to
                // the lyric.
                PartLabelText(label, textColor, alignEnd = true)
            } else {
                // An empty cell of the same width keeps unlabelled lyrics aligned with labelled
                // ones.
                Spacer(Modifier.width(PART_LABEL_WIDTH))
            }
            Spacer(Modifier.width(PART_LABEL_GAP))
            Text(
                text = line.text,
                color = textColor,
                fontSize = fontSizeSp.sp,
                fontWeight = weight,
            )
        }
    }
}

@Composable
private fun PartLabelText(label: String, color: Color, alignEnd: Boolean) {
    // The label's layout width is held to the cell. Unbounded wrapContentWidth with softWrap off
    // lets an overlong label draw past the cell edge on one line, anchored to the chosen side.
    Text(
        text = label,
        modifier = Modifier
            .width(PART_LABEL_WIDTH)
            .wrapContentWidth(if (alignEnd) Alignment.End else Alignment.Start, unbounded = true),
        color = color,
        fontSize = 10.sp,
        textAlign = if (alignEnd) TextAlign.End else TextAlign.Start,
        softWrap = false,
    )
}

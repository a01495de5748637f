/*
 * Runs a desktop window with a horizontal and a vertical paginated staggered grid over the same
 * kind of data. Each grid has its own paginator on the composition's scope. Each paginator's first
 * page is started once, when it is remembered, and later pages are not requested here.
 */
package com.valribex.paginator.example

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.singleWindowApplication
import com.valribex.paginator.compose.cursor.PaginatedLazyHorizontalStaggeredGrid
import com.valribex.paginator.compose.cursor.PaginatedLazyVerticalStaggeredGrid
import com.valribex.paginator.cursor.CursorPaginator
import com.valribex.paginator.cursor.bookmark.CursorBookmark
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The host's part: 5 pages of 20 numbered cards; the cursor is the offset of a page's first card. */
private suspend fun cards(cursor: Int?): Pair<CursorBookmark, List<Int>> {
    // Each load stays in progress for 600 ms, so the loading indicators stay visible for a while.
    delay(600)
    val from = cursor ?: 0
    // Cursor 80 gives items 80 to 99 and a null next, since 100 is not below 100.
    return CursorBookmark((from - 20).takeIf { it >= 0 }, from, (from + 20).takeIf { it < 100 }) to (from until from + 20).toList()
}

@Composable
private fun Card(n: Int) =
    BasicText("#$n", Modifier.size((60 + n % 3 * 30).dp).padding(4.dp).background(Color.hsv(n % 4 * 90f, 0.25f, 1f)).padding(8.dp))

fun main() = singleWindowApplication(title = "Paginated staggered grids") {
    val scope = rememberCoroutineScope()
    val (rows, columns) = remember { List(2) { CursorPaginator(scope, ::cards).also { scope.launch { it.goNextPage() } } } }
    Column {
        PaginatedLazyHorizontalStaggeredGrid(rows, StaggeredGridCells.Fixed(2), Modifier.height(160.dp), key = { it }) { Card(it) }
        PaginatedLazyVerticalStaggeredGrid(columns, StaggeredGridCells.Adaptive(120.dp), key = { it }) { Card(it) }
    }
}

package com.valribex.paginator.example

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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

private const val PAGE = 20
private const val TOTAL = 100

/** The host's part: 5 pages of 20 numbered cards; the cursor is the offset of a page's first card. */
private suspend fun cards(cursor: Int?): Pair<CursorBookmark, List<Int>> {
    delay(600)
    val from = cursor ?: 0
    val bookmark = CursorBookmark((from - PAGE).takeIf { it >= 0 }, from, (from + PAGE).takeIf { it < TOTAL })
    return bookmark to (from until from + PAGE).toList()
}

private val colours = listOf(Color(0xFFBBDEFB), Color(0xFFC8E6C9), Color(0xFFFFF9C4), Color(0xFFFFCCBC))

fun main() = singleWindowApplication(title = "Paginated staggered grids") {
    val scope = rememberCoroutineScope()
    val rows = remember { CursorPaginator(scope, ::cards).also { scope.launch { it.goNextPage() } } }
    val columns = remember { CursorPaginator(scope, ::cards).also { scope.launch { it.goNextPage() } } }
    Column {
        PaginatedLazyHorizontalStaggeredGrid(
            rows, StaggeredGridCells.Fixed(2), Modifier.fillMaxWidth().height(160.dp), key = { it }
        ) { n -> Card(n, Modifier.width((60 + n % 3 * 30).dp)) }
        PaginatedLazyVerticalStaggeredGrid(columns, StaggeredGridCells.Adaptive(120.dp), key = { it }) { n ->
            Card(n, Modifier.height((60 + n % 3 * 30).dp))
        }
    }
}

@Composable
private fun Card(n: Int, modifier: Modifier) =
    BasicText("#$n", modifier.padding(4.dp).background(colours[n % colours.size]).padding(8.dp))

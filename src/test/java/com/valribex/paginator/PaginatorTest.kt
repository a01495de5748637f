/*
 * Tests the cursor paginator directly and through both staggered grids. numbers builds an
 * in-memory source whose loads can be held or failed on demand. The paginator test walks one chain
 * through refusal, silent failure, visible failure, cancellation and success at both ends.
 */
package com.valribex.paginator

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.unit.dp
import com.valribex.paginator.compose.cursor.PaginatedLazyHorizontalStaggeredGrid
import com.valribex.paginator.compose.cursor.PaginatedLazyVerticalStaggeredGrid
import com.valribex.paginator.core.page.PaginatorUiState
import com.valribex.paginator.cursor.CursorPaginator
import com.valribex.paginator.cursor.bookmark.CursorBookmark
import com.valribex.paginator.cursor.extension.uiState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

/** Pages of [size] numbers below [total]; a cursor is a page's first number. Each load runs [before] first. */
private fun numbers(start: Int = 0, size: Int = 10, total: Int = 40, before: suspend (Int?) -> Unit = {}) =
    CursorPaginator<Int, Int>(CoroutineScope(Dispatchers.Default)) { cursor ->
        before(cursor)
        val from = cursor ?: start
        // With start 10, size 10 and total 30, the first load yields prev 0, self 10, next 20 and
        // items 10 to 19. The page at 20 gets a null next.
        CursorBookmark((from - size).takeIf { it >= 0 }, from, (from + size).takeIf { it < total }) to (from until from + size).toList()
    }

private suspend fun CursorPaginator<Int, Int>.state() = uiState.first()

class PaginatedStaggeredGridsTest {
    @get:Rule
    val rule = createComposeRule()

    private fun loadsAsItScrolls(grid: @Composable (CursorPaginator<Int, Int>, Modifier, @Composable (Int) -> Unit) -> Unit) {
        val gate = CompletableDeferred<Unit>()
        // Only the first load, with its null cursor, passes freely; every later page waits on the
        // gate.
        val paginator = numbers(size = 20) { if (it != null) gate.await() }
        runBlocking { paginator.goNextPage() }
        rule.setContent { grid(paginator, Modifier.size(200.dp)) { BasicText("#$it", Modifier.size(50.dp)) } }
        rule.onNodeWithText("#0").assertExists()
        rule.onNodeWithText("#19").assertDoesNotExist()
        val scroller = rule.onNode(hasScrollToIndexAction())
        scroller.performScrollToIndex(19)
        val loading = rule.onAllNodesWithText("Loading…")
        // The gate keeps the second page in progress, so the append indicator must appear before
        // the test lets the load finish.
        rule.waitUntil { loading.fetchSemanticsNodes().isNotEmpty() }
        gate.complete(Unit)
        rule.waitUntil { loading.fetchSemanticsNodes().isEmpty() }
        // Index 39 is the last item of the second page, which holds 20 to 39.
        scroller.performScrollToIndex(39)
        rule.onNodeWithText("#39").assertExists()
    }

    @Test
    fun verticalGridLoadsAsItScrolls() = loadsAsItScrolls { paginator, modifier, card ->
        PaginatedLazyVerticalStaggeredGrid(paginator, StaggeredGridCells.Fixed(4), modifier, key = { it }) { card(it) }
    }

    @Test
    fun horizontalGridLoadsAsItScrolls() = loadsAsItScrolls { paginator, modifier, card ->
        PaginatedLazyHorizontalStaggeredGrid(paginator, StaggeredGridCells.Fixed(4), modifier, key = { it }) { card(it) }
    }
}

class CursorPaginatorTest {
    @Test
    fun loadsTheChainToItsEndsPastRefusalsFailuresAndCancels() = runBlocking {
        var fail = true
        val gate = CompletableDeferred<Unit>()
        val paginator = numbers(start = 10, total = 30) { if (fail) error("down") else gate.await() }
        paginator.goNextPage(loadGuard = { _, _ -> false })
        // This load fails, but both steps are silent. The chain holds an error page while the
        // published state stays Idle.
        paginator.goNextPage(silentlyLoading = true, silentlyResult = true)
        assertEquals(PaginatorUiState.Idle, paginator.state())
        // Retries the failed page with its bookmark and publishes both steps, ending in Error.
        paginator.goNextPage()
        assertTrue(paginator.state() is PaginatorUiState.Error)
        fail = false
        // Unconfined runs the load until it suspends on the gate, so the progress page is already
        // published.
        val cancelled = launch(Dispatchers.Unconfined) { paginator.goNextPage() }
        assertTrue(paginator.state() is PaginatorUiState.Loading)
        cancelled.cancelAndJoin()
        // Cancelling removes the progress page that replaced the failed one, which leaves an empty
        // chain.
        assertEquals(PaginatorUiState.Idle, paginator.state())
        gate.complete(Unit)
        paginator.goNextPage()
        paginator.goPreviousPage()
        paginator.goNextPage()
        // Next is null past 20 and prev is null before 0, so both ends refuse.
        assertEquals(null, paginator.goNextPage() ?: paginator.goPreviousPage())
        assertEquals(PaginatorUiState.Content((0 until 30).toList()), paginator.state())
        // A size of 0 loads one page with no items and nothing loading, which reads as Empty.
        numbers(size = 0).run { goNextPage(); assertEquals(PaginatorUiState.Empty, state()) }
    }
}

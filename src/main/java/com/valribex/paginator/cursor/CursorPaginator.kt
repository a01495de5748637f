/*
 * Keeps an ordered chain of pages and grows it at either end, one load per end at a time. Under
 * the lock, a load picks a bookmark from the edge page and inserts a progress page. It then calls
 * the source outside the lock and swaps in the success or error result. Each swap updates the
 * chain, but the pages flow sees it only when that step is not silent.
 */
package com.valribex.paginator.cursor

import com.valribex.paginator.core.page.PageState
import com.valribex.paginator.cursor.bookmark.CursorBookmark
import com.valribex.paginator.cursor.page.CursorPageState
import com.valribex.paginator.cursor.prefetch.CursorLoadGuard
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Pages in chain order; [source] loads a page's items and bookmark from its cursor (null: the first page). */
public class CursorPaginator<K, T>(
    public val scope: CoroutineScope,
    private val source: suspend (cursor: K?) -> Pair<CursorBookmark, List<T>>
) {
    private var chain = emptyList<CursorPageState<T>>()
    private val published = MutableStateFlow(chain)
    public val pages: StateFlow<List<CursorPageState<T>>> get() = published

    public suspend fun goNextPage(
        silentlyLoading: Boolean = false,
        silentlyResult: Boolean = false,
        loadGuard: CursorLoadGuard<K, T> = CursorLoadGuard.allowAll()
    ): CursorPageState<T>? = load(true, silentlyLoading, silentlyResult, loadGuard)

    public suspend fun goPreviousPage(
        silentlyLoading: Boolean = false,
        silentlyResult: Boolean = false,
        loadGuard: CursorLoadGuard<K, T> = CursorLoadGuard.allowAll()
    ): CursorPageState<T>? = load(false, silentlyLoading, silentlyResult, loadGuard)

    @Suppress("UNCHECKED_CAST")
    private suspend fun load(atEnd: Boolean, silentlyLoading: Boolean, silentlyResult: Boolean, loadGuard: CursorLoadGuard<K, T>): CursorPageState<T>? {
        val progress = synchronized(this) {
            val edge = if (atEnd) chain.lastOrNull() else chain.firstOrNull()
            val failed = edge?.takeIf { it.state is PageState.ErrorState }
            val bookmark = when {
                edge == null -> CursorBookmark(null, null, null)
                // An edge that is still loading refuses a second load, and the null result tells
                // the caller that nothing started.
                edge.state is PageState.ProgressState -> return null
                // A failed edge page is retried with its own bookmark and replaced in place.
                failed != null -> failed.bookmark
                // A last page with self 10 and next 20 gives prev 10 and self 20. A null next
                // means that end was reached.
                atEnd -> CursorBookmark(edge.bookmark.self, edge.bookmark.next ?: return null, null)
                else -> CursorBookmark(null, edge.bookmark.prev ?: return null, edge.bookmark.self)
            }
            if (!loadGuard.invoke(bookmark, failed)) return null
            CursorPageState(bookmark, PageState.ProgressState<T>()).also { swap(failed, it, atEnd, !silentlyLoading) }
        }
        val result = try {
            val (bookmark, data) = source(progress.bookmark.self as K?)
            CursorPageState(bookmark, PageState.SuccessState(data))
        } catch (e: CancellationException) {
            swap(progress, null, atEnd, !silentlyLoading)
            throw e
        } catch (e: Exception) {
            CursorPageState(progress.bookmark, PageState.ErrorState(e))
        }
        swap(progress, result, atEnd, !silentlyResult)
        return result
    }

    private fun swap(old: CursorPageState<T>?, new: CursorPageState<T>?, atEnd: Boolean, publish: Boolean) = synchronized(this) {
        // Removal is by identity, so only that page object goes, even if an equal value sits
        // elsewhere.
        val rest = chain.filter { it !== old }
        chain = if (new == null) rest else if (atEnd) rest + new else listOf(new) + rest
        if (publish) published.value = chain
    }
}

/*
 * Turns visible item indices into page loads. rememberPrefetchController builds a callback that
 * launches a next or previous page load when the visible indices come near an end.
 * BindToLazyStaggeredGrid feeds that callback from a staggered grid's layout, at most once per
 * sampling interval. Repeated triggers start no duplicate requests, because the paginator returns
 * null while that end is loading or has no further cursor.
 */
package com.valribex.paginator.compose.cursor

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import com.valribex.paginator.core.page.PageState
import com.valribex.paginator.cursor.CursorPaginator
import com.valribex.paginator.cursor.bookmark.CursorBookmark
import com.valribex.paginator.cursor.page.CursorPageState
import com.valribex.paginator.cursor.prefetch.CursorLoadGuard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.launch

/** Told the visible indices, loads the page past an end that they come near. */
@Composable
internal fun <K, T> rememberPrefetchController(
    paginator: CursorPaginator<K, T>,
    prefetchDistance: Int,
    enableBackwardPrefetch: Boolean,
    silentlyLoading: Boolean,
    silentlyResult: Boolean,
    enabled: Boolean,
    cancelOnDispose: Boolean,
    onError: ((Exception) -> Unit)?,
    loadGuard: (CursorBookmark, CursorPageState<T>?) -> Boolean
): (visible: List<Int>, itemCount: Int) -> Unit {
    // onError is read through state, so a new callback takes effect without making a new scope.
    val latestOnError = rememberUpdatedState(onError)
    // A child Job of the paginator's Job: cancelling the paginator scope stops these loads, but
    // cancelling this scope leaves the paginator running. A change to any setting makes a new
    // scope.
    val scope = remember(paginator, prefetchDistance, enableBackwardPrefetch, silentlyLoading, silentlyResult, enabled, cancelOnDispose, loadGuard) {
        CoroutineScope(paginator.scope.coroutineContext + Job(paginator.scope.coroutineContext[Job]))
    }
    DisposableEffect(scope) { onDispose { if (cancelOnDispose) scope.cancel() } }
    return remember(scope) {
        val guard = CursorLoadGuard<K, T>(loadGuard)
        fun load(go: suspend CursorPaginator<K, T>.() -> CursorPageState<T>?) {
            scope.launch { (paginator.go()?.state as? PageState.ErrorState)?.let { latestOnError.value?.invoke(it.exception) } }
        }
        { visible: List<Int>, itemCount: Int ->
            if (enabled && visible.isNotEmpty()) {
                // With 40 items and a distance of 5, any visible index of 34 or more triggers the
                // next page.
                if (visible.max() >= itemCount - 1 - prefetchDistance) load { goNextPage(silentlyLoading, silentlyResult, guard) }
                if (enableBackwardPrefetch && visible.min() <= prefetchDistance) {
                    load { goPreviousPage(silentlyLoading, silentlyResult, guard) }
                }
            }
        }
    }
}

@Composable
internal fun BindToLazyStaggeredGrid(controller: (List<Int>, Int) -> Unit, state: LazyStaggeredGridState, itemCount: Int, scrollSampleMillis: Long) {
    LaunchedEffect(controller, state, itemCount, scrollSampleMillis) {
        snapshotFlow { state.layoutInfo.visibleItemsInfo.map { it.index } }
            .conflate()
            .collect {
                controller(it, itemCount)
                delay(scrollSampleMillis)
            }
    }
}

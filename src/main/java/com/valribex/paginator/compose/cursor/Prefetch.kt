package com.valribex.paginator.compose.cursor

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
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

/** Asks [paginator] for the page past an end once the visible range comes within [prefetchDistance] of it. */
internal class PrefetchController<K, T>(
    private val paginator: CursorPaginator<K, T>,
    private val prefetchDistance: Int,
    private val enableBackwardPrefetch: Boolean,
    private val silentlyLoading: Boolean,
    private val silentlyResult: Boolean,
    private val enabled: Boolean,
    private val loadGuard: CursorLoadGuard<K, T>,
    private val onError: () -> ((Exception) -> Unit)?
) {
    private val scope = CoroutineScope(paginator.scope.coroutineContext + Job(paginator.scope.coroutineContext[Job]))

    /** [visible] is the range of the laid out items, null when there are none. */
    fun onVisibleRange(visible: IntRange?, itemCount: Int) {
        if (!enabled || visible == null) return
        if (visible.last >= itemCount - 1 - prefetchDistance) load { goNextPage(silentlyLoading, silentlyResult, loadGuard) }
        if (enableBackwardPrefetch && visible.first <= prefetchDistance) {
            load { goPreviousPage(silentlyLoading, silentlyResult, loadGuard) }
        }
    }

    private fun load(go: suspend CursorPaginator<K, T>.() -> CursorPageState<T>?) {
        scope.launch {
            val state = paginator.go()?.state
            if (state is PageState.ErrorState) onError()?.invoke(state.exception)
        }
    }

    fun cancel() = scope.cancel()
}

/** A [PrefetchController] kept across recompositions; rebuilt when an argument other than [onError] changes. */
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
): PrefetchController<K, T> {
    val latestOnError by rememberUpdatedState(onError)
    val controller = remember(
        paginator, prefetchDistance, enableBackwardPrefetch, silentlyLoading, silentlyResult, enabled, cancelOnDispose, loadGuard
    ) {
        PrefetchController(
            paginator, prefetchDistance, enableBackwardPrefetch, silentlyLoading, silentlyResult, enabled,
            CursorLoadGuard(loadGuard)
        ) { latestOnError }
    }
    DisposableEffect(controller) { onDispose { if (cancelOnDispose) controller.cancel() } }
    return controller
}

/** Tells [controller] the visible range of [state] as it scrolls, at most once every [scrollSampleMillis]. */
@Composable
internal fun <K, T> BindToLazyStaggeredGrid(
    controller: PrefetchController<K, T>,
    state: LazyStaggeredGridState,
    itemCount: Int,
    scrollSampleMillis: Long
) {
    LaunchedEffect(controller, state, itemCount, scrollSampleMillis) {
        // Staggered lanes are not in index order, so the range is taken over all visible items.
        snapshotFlow { state.layoutInfo.visibleItemsInfo.map { it.index }.takeIf { it.isNotEmpty() }?.let { it.min()..it.max() } }
            .conflate()
            .collect {
                controller.onVisibleRange(it, itemCount)
                delay(scrollSampleMillis)
            }
    }
}

/*
 * Both composables show the items of a CursorPaginator in a Compose lazy staggered grid, one
 * scrolling vertically and one horizontally, and otherwise follow the same steps. Each collects
 * the paginator's uiState while the lifecycle allows it. When the state is Loading, Empty or Error
 * and the matching slot is set, that slot replaces everything else. Otherwise the items of a
 * Content state are rendered, with an empty list for any other state. When prefetch options are
 * given, a remembered prefetch controller is bound to the same grid state that
 * PaginatorScrollEdgeIndicators uses for its prepend and append indicators around the grid.
 */
package com.valribex.paginator.compose.cursor

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.staggeredgrid.LazyHorizontalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.valribex.paginator.compose.core.PaginatorScrollEdgeIndicators
import com.valribex.paginator.core.page.PageState
import com.valribex.paginator.core.page.PaginatorUiState
import com.valribex.paginator.core.prefetch.PrefetchOptions
import com.valribex.paginator.cursor.CursorPaginator
import com.valribex.paginator.cursor.bookmark.CursorBookmark
import com.valribex.paginator.cursor.extension.uiState
import com.valribex.paginator.cursor.page.CursorPageState
import com.valribex.paginator.cursor.prefetch.CursorLoadGuard

/**
 * Vertically scrolling staggered grid pre-wired to a [CursorPaginator]. When a `*Content` slot is null,
 * the grid itself is shown for that state.
 */
@Composable
public fun <K, T> PaginatedLazyVerticalStaggeredGrid(
    paginator: CursorPaginator<K, T>,
    columns: StaggeredGridCells,
    modifier: Modifier = Modifier,
    state: LazyStaggeredGridState = rememberLazyStaggeredGridState(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    verticalItemSpacing: Dp = 0.dp,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.spacedBy(0.dp),
    prefetch: PrefetchOptions? = PrefetchOptions(),
    onPrefetchError: ((Exception) -> Unit)? = null,
    loadGuard: CursorLoadGuard<K, T> = CursorLoadGuard.allowAll(),
    edgeGatedIndicators: Boolean = true,
    contentType: (T) -> Any? = { null },
    prependIndicator: (@Composable (progress: PageState.ProgressState<T>) -> Unit)? = { progress -> PaginatorDefaultIndicators<T>().Prepend(progress) },
    appendIndicator: (@Composable (progress: PageState.ProgressState<T>) -> Unit)? = { progress -> PaginatorDefaultIndicators<T>().Append(progress) },
    loadingContent: (@Composable () -> Unit)? = null,
    emptyContent: (@Composable () -> Unit)? = null,
    errorContent: (@Composable (state: PageState.ErrorState<T>) -> Unit)? = null,
    key: (T) -> Any,
    itemContent: @Composable LazyStaggeredGridItemScope.(item: T) -> Unit
) {
    // Until the flow emits, the state is Idle, which reaches the else branch and renders an empty
    // grid rather than any slot.
    val uiState by paginator.uiState.collectAsStateWithLifecycle(initialValue = PaginatorUiState.Idle)
    // Each branch returns early only when its slot is non-null; with a null slot, let yields null
    // and control falls through to the grid, which then has zero items because the state is not
    // Content.
    when (uiState) {
        is PaginatorUiState.Loading -> loadingContent?.let {
            it()
            // Returning here skips the prefetch binding and the grid, so whatever they remembered
            // leaves the composition while this state lasts.
            return
        }

        is PaginatorUiState.Empty -> emptyContent?.let {
            it()
            return
        }

        is PaginatorUiState.Error -> errorContent?.let {
            // uiState is a delegated property, so Kotlin cannot smart-cast it and the explicit
            // cast is needed to reach the error state.
            it(
                (uiState as PaginatorUiState.Error<T>)
                    .state
            )
            return
        }

        else -> Unit
    }

    // Only Content carries items, so Idle, or Loading, Empty or Error with a null slot, renders as
    // zero items, for example itemCount 0 in the binding below.
    val items = (uiState as? PaginatorUiState.Content<T>)?.items ?: emptyList()
    prefetch?.let {
        // Adapts the CursorLoadGuard into a plain function. Keying remember on loadGuard passes
        // the same lambda instance on every recomposition until a different guard object is
        // supplied.
        val prefetchGuard = remember(loadGuard) { { c: CursorBookmark, s: CursorPageState<T>? -> loadGuard.invoke(c, s) } }
        // The prefetch options are passed positionally, so their order here must follow the
        // parameter order of rememberPrefetchController.
        val controller = rememberPrefetchController(
            paginator, it.prefetchDistance, it.enableBackwardPrefetch, it.silentlyLoading, it.silentlyResult,
            it.enabled, it.cancelOnDispose, onError = onPrefetchError, loadGuard = prefetchGuard
        )
        // The count is the size of the list rendered in this composition; after a page of 20 is
        // appended to 40 items, the next composition passes 60.
        BindToLazyStaggeredGrid(controller, state, itemCount = items.size, scrollSampleMillis = it.scrollSampleMillis)
    }

    // The caller's modifier sizes this wrapper, which receives the same uiState and scroll state
    // as the grid so the indicators follow both the load progress and the scroll position.
    PaginatorScrollEdgeIndicators(
        uiState = uiState,
        scrollState = state,
        modifier = modifier,
        orientation = Orientation.Vertical,
        edgeGatedIndicators = edgeGatedIndicators,
        prependIndicator = prependIndicator,
        appendIndicator = appendIndicator
    ) {
        // The grid fills the wrapper; the caller's modifier is not applied to it again.
        LazyVerticalStaggeredGrid(
            columns = columns,
            modifier = Modifier.fillMaxSize(),
            state = state,
            contentPadding = contentPadding,
            verticalItemSpacing = verticalItemSpacing,
            horizontalArrangement = horizontalArrangement
        ) {
            // Keys and content types are looked up by index in the captured list, so key must
            // return a distinct value for each item, because lazy layouts reject a key that is
            // used twice.
            items(
                count = items.size,
                key = { key(items[it]) },
                contentType = { contentType(items[it]) }
            ) {
                // Runs in LazyStaggeredGridItemScope, so item content can use the scope's
                // item-level modifiers.
                itemContent(items[it])
            }
        }
    }
}

/**
 * Horizontally scrolling staggered grid pre-wired to a [CursorPaginator]. When a `*Content` slot is null,
 * the grid itself is shown for that state.
 */
@Composable
public fun <K, T> PaginatedLazyHorizontalStaggeredGrid(
    paginator: CursorPaginator<K, T>,
    rows: StaggeredGridCells,
    modifier: Modifier = Modifier,
    state: LazyStaggeredGridState = rememberLazyStaggeredGridState(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    horizontalItemSpacing: Dp = 0.dp,
    verticalArrangement: Arrangement.Vertical = Arrangement.spacedBy(0.dp),
    prefetch: PrefetchOptions? = PrefetchOptions(),
    onPrefetchError: ((Exception) -> Unit)? = null,
    loadGuard: CursorLoadGuard<K, T> = CursorLoadGuard.allowAll(),
    edgeGatedIndicators: Boolean = true,
    contentType: (T) -> Any? = { null },
    prependIndicator: (@Composable (progress: PageState.ProgressState<T>) -> Unit)? = { progress -> PaginatorDefaultIndicators<T>().Prepend(progress) },
    appendIndicator: (@Composable (progress: PageState.ProgressState<T>) -> Unit)? = { progress -> PaginatorDefaultIndicators<T>().Append(progress) },
    loadingContent: (@Composable () -> Unit)? = null,
    emptyContent: (@Composable () -> Unit)? = null,
    errorContent: (@Composable (state: PageState.ErrorState<T>) -> Unit)? = null,
    key: (T) -> Any,
    itemContent: @Composable LazyStaggeredGridItemScope.(item: T) -> Unit
) {
    // Same collection as the vertical grid, and again the state starts as Idle before the first
    // emission.
    val uiState by paginator.uiState.collectAsStateWithLifecycle(initialValue = PaginatorUiState.Idle)
    // A null slot falls through to an empty grid here too, rather than leaving the screen blank.
    when (uiState) {
        is PaginatorUiState.Loading -> loadingContent?.let {
            it()
            return
        }

        is PaginatorUiState.Empty -> emptyContent?.let {
            it()
            return
        }

        is PaginatorUiState.Error -> errorContent?.let {
            it(
                (uiState as PaginatorUiState.Error<T>)
                    .state
            )
            return
        }

        else -> Unit
    }

    // rows, horizontalItemSpacing and verticalArrangement are the axis-swapped counterparts of the
    // vertical grid's options; the item and prefetch handling is unchanged.
    val items = (uiState as? PaginatorUiState.Content<T>)?.items ?: emptyList()
    prefetch?.let {
        // Remembered against loadGuard, so a new guard object creates a new wrapper lambda.
        val prefetchGuard = remember(loadGuard) { { c: CursorBookmark, s: CursorPageState<T>? -> loadGuard.invoke(c, s) } }
        val controller = rememberPrefetchController(
            paginator, it.prefetchDistance, it.enableBackwardPrefetch, it.silentlyLoading, it.silentlyResult,
            it.enabled, it.cancelOnDispose, onError = onPrefetchError, loadGuard = prefetchGuard
        )
        // Binds to this grid's state; items.size counts the items now rendered.
        BindToLazyStaggeredGrid(controller, state, itemCount = items.size, scrollSampleMillis = it.scrollSampleMillis)
    }

    // Orientation.Horizontal places the prepend and append indicators along the horizontal scroll
    // axis.
    PaginatorScrollEdgeIndicators(
        uiState = uiState,
        scrollState = state,
        modifier = modifier,
        orientation = Orientation.Horizontal,
        edgeGatedIndicators = edgeGatedIndicators,
        prependIndicator = prependIndicator,
        appendIndicator = appendIndicator
    ) {
        // Spacing between items along the scroll axis comes from horizontalItemSpacing, and
        // spacing across it from verticalArrangement.
        LazyHorizontalStaggeredGrid(
            rows = rows,
            modifier = Modifier.fillMaxSize(),
            state = state,
            contentPadding = contentPadding,
            verticalArrangement = verticalArrangement,
            horizontalItemSpacing = horizontalItemSpacing
        ) {
            // As in the vertical grid, each item's key must be distinct across the whole list.
            items(
                count = items.size,
                key = { key(items[it]) },
                contentType = { contentType(items[it]) }
            ) {
                // Renders each item from the list captured in this composition.
                itemContent(items[it])
            }
        }
    }
}

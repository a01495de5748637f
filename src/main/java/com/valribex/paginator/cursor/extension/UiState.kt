/*
 * Derives one screen state from the page chain. With no loaded page, it reflects the last page's
 * progress or error, or Idle. Loaded pages with no items and nothing loading give Empty. Otherwise
 * it gives the items in chain order, with the first and last pages' progress as the prepend and
 * append markers. Errors beside loaded content are not shown.
 */
package com.valribex.paginator.cursor.extension

import com.valribex.paginator.core.page.PageState
import com.valribex.paginator.core.page.PaginatorUiState
import com.valribex.paginator.cursor.CursorPaginator
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

public val <K, T> CursorPaginator<K, T>.uiState: Flow<PaginatorUiState<T>>
    get() = pages.map { pages ->
        val last = pages.lastOrNull()?.state
        val items = pages.flatMap { (it.state as? PageState.SuccessState<T>)?.data.orEmpty() }
        when {
            pages.none { it.state is PageState.SuccessState } -> when (last) {
                is PageState.ProgressState -> PaginatorUiState.Loading(last)
                is PageState.ErrorState -> PaginatorUiState.Error(last)
                else -> PaginatorUiState.Idle
            }
            items.isEmpty() && pages.none { it.state is PageState.ProgressState } -> PaginatorUiState.Empty
            else -> PaginatorUiState.Content(items, pages[0].state as? PageState.ProgressState, last as? PageState.ProgressState)
        }
    }

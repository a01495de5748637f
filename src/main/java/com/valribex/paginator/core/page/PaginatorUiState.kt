package com.valribex.paginator.core.page

/** What a paginated list shows, derived from its pages. */
public sealed interface PaginatorUiState<out T> {
    /** No page has been asked for. */
    public data object Idle : PaginatorUiState<Nothing>

    /** Only a first load is in flight. */
    public data class Loading<T>(val progress: PageState.ProgressState<T>) : PaginatorUiState<T>

    /** Loaded, with no items. */
    public data object Empty : PaginatorUiState<Nothing>

    /** Nothing loaded; the last load failed. */
    public data class Error<T>(val state: PageState.ErrorState<T>) : PaginatorUiState<T>

    /** The loaded items, with the loads in flight at the start and at the end. */
    public data class Content<T>(
        val items: List<T>,
        val prepend: PageState.ProgressState<T>? = null,
        val append: PageState.ProgressState<T>? = null
    ) : PaginatorUiState<T>
}

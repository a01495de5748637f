/*
 * Models a page's load outcome and the screen-level state built from the pages. ProgressState is a
 * plain class with identity equality. Two Content values that carry progress states are therefore
 * equal only when they hold the same instances.
 */
package com.valribex.paginator.core.page

public sealed class PageState<T> {
    public data class SuccessState<T>(val data: List<T>) : PageState<T>()

    public class ProgressState<T> : PageState<T>()

    public data class ErrorState<T>(val exception: Exception) : PageState<T>()
}

public sealed interface PaginatorUiState<out T> {
    public data object Idle : PaginatorUiState<Nothing>

    public data class Loading<T>(val progress: PageState.ProgressState<T>) : PaginatorUiState<T>

    public data object Empty : PaginatorUiState<Nothing>

    public data class Error<T>(val state: PageState.ErrorState<T>) : PaginatorUiState<T>

    public data class Content<T>(
        val items: List<T>,
        val prepend: PageState.ProgressState<T>? = null,
        val append: PageState.ProgressState<T>? = null
    ) : PaginatorUiState<T>
}

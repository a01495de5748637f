package com.valribex.paginator.core.page

/** The state of one page: loaded, loading, or failed. */
public sealed class PageState<T> {
    public data class SuccessState<T>(val data: List<T>) : PageState<T>()

    /** A load in flight; each load has its own instance. */
    public class ProgressState<T> : PageState<T>()

    public data class ErrorState<T>(val exception: Exception) : PageState<T>()
}

package com.valribex.paginator.core.prefetch

/**
 * How a paginated list loads pages as it scrolls: a page is asked for once the last (or, with
 * [enableBackwardPrefetch], the first) visible item is within [prefetchDistance] of that end.
 */
public data class PrefetchOptions(
    val prefetchDistance: Int = 5,
    val enableBackwardPrefetch: Boolean = false,
    val silentlyLoading: Boolean = false,
    val silentlyResult: Boolean = false,
    val enabled: Boolean = true,
    val cancelOnDispose: Boolean = true,
    val scrollSampleMillis: Long = 100
)

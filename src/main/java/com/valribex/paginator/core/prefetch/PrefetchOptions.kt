/*
 * Prefetch settings. By default, loads start within 5 items of the forward end only, and scrolling
 * is sampled every 100 ms.
 */
package com.valribex.paginator.core.prefetch

public data class PrefetchOptions(
    val prefetchDistance: Int = 5,
    val enableBackwardPrefetch: Boolean = false,
    val silentlyLoading: Boolean = false,
    val silentlyResult: Boolean = false,
    val enabled: Boolean = true,
    val cancelOnDispose: Boolean = true,
    val scrollSampleMillis: Long = 100
)

package com.valribex.paginator.compose.core

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.valribex.paginator.core.page.PageState
import com.valribex.paginator.core.page.PaginatorUiState

/**
 * Lays [content] out in [modifier], with [prependIndicator] at its start and [appendIndicator] at its
 * end while a page loads there; with [edgeGatedIndicators], only once [scrollState] can scroll no
 * further that way.
 */
@Composable
public fun <T> PaginatorScrollEdgeIndicators(
    uiState: PaginatorUiState<T>,
    scrollState: ScrollableState,
    modifier: Modifier = Modifier,
    orientation: Orientation = Orientation.Vertical,
    edgeGatedIndicators: Boolean = true,
    prependIndicator: (@Composable (progress: PageState.ProgressState<T>) -> Unit)? = null,
    appendIndicator: (@Composable (progress: PageState.ProgressState<T>) -> Unit)? = null,
    content: @Composable () -> Unit
) {
    val prepend = (uiState as? PaginatorUiState.Content<T>)?.prepend
    val append = (uiState as? PaginatorUiState.Content<T>)?.append ?: (uiState as? PaginatorUiState.Loading<T>)?.progress
    val vertical = orientation == Orientation.Vertical
    Box(modifier) {
        content()
        if (prepend != null && prependIndicator != null && !(edgeGatedIndicators && scrollState.canScrollBackward)) {
            Box(Modifier.align(if (vertical) Alignment.TopCenter else Alignment.CenterStart)) { prependIndicator(prepend) }
        }
        if (append != null && appendIndicator != null && !(edgeGatedIndicators && scrollState.canScrollForward)) {
            Box(Modifier.align(if (vertical) Alignment.BottomCenter else Alignment.CenterEnd)) { appendIndicator(append) }
        }
    }
}

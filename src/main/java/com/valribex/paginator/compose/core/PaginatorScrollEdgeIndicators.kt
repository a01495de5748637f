/*
 * Overlays load indicators on the edges of scrolling content. A page loading before the first item
 * shows at the top or start, and one loading after the last item shows at the bottom or end. The
 * prepend state comes only from Content, while the append state also covers the first Loading
 * state. With edge gating on, an indicator stays hidden while the list can still scroll toward it.
 */
package com.valribex.paginator.compose.core

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.valribex.paginator.core.page.PageState
import com.valribex.paginator.core.page.PaginatorUiState

@Composable
public fun <T> PaginatorScrollEdgeIndicators(
    uiState: PaginatorUiState<T>,
    scrollState: ScrollableState,
    modifier: Modifier,
    orientation: Orientation,
    edgeGatedIndicators: Boolean,
    prependIndicator: (@Composable (progress: PageState.ProgressState<T>) -> Unit)?,
    appendIndicator: (@Composable (progress: PageState.ProgressState<T>) -> Unit)?,
    content: @Composable () -> Unit
) {
    val loaded = uiState as? PaginatorUiState.Content<T>
    val prepend = loaded?.prepend
    val append = loaded?.append ?: (uiState as? PaginatorUiState.Loading<T>)?.progress
    val vertical = orientation == Orientation.Vertical
    Box(modifier) {
        // Content is placed first, so the indicators, as later children of the Box, draw on top of
        // it.
        content()
        if (prepend != null && prependIndicator != null && !(edgeGatedIndicators && scrollState.canScrollBackward))
            Box(Modifier.align(if (vertical) Alignment.TopCenter else Alignment.CenterStart)) { prependIndicator(prepend) }
        if (append != null && appendIndicator != null && !(edgeGatedIndicators && scrollState.canScrollForward))
            Box(Modifier.align(if (vertical) Alignment.BottomCenter else Alignment.CenterEnd)) { appendIndicator(append) }
    }
}

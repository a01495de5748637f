/*
 * Supplies the default edge indicator: a white "Loading…" label on a dark gray patch, with padding
 * both outside and inside the background. Append draws exactly what Prepend draws, and both ignore
 * the progress state.
 */
package com.valribex.paginator.compose.cursor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.valribex.paginator.core.page.PageState

public class PaginatorDefaultIndicators<T> {
    @Composable
    public fun Prepend(progress: PageState.ProgressState<T>): Unit =
        BasicText("Loading…", Modifier.padding(8.dp).background(Color.DarkGray).padding(12.dp, 6.dp), color = { Color.White })

    @Composable
    public fun Append(progress: PageState.ProgressState<T>): Unit = Prepend(progress)
}

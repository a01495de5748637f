package com.valribex.paginator.compose.cursor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.valribex.paginator.core.page.PageState

/** The loading marks shown at a list's edges while a page loads there. */
public class PaginatorDefaultIndicators<T> {
    @Composable
    public fun Prepend(progress: PageState.ProgressState<T>): Unit = LoadingMark()

    @Composable
    public fun Append(progress: PageState.ProgressState<T>): Unit = LoadingMark()
}

@Composable
private fun LoadingMark() = BasicText(
    "Loading…",
    Modifier.padding(8.dp).background(Color.DarkGray, RoundedCornerShape(12.dp)).padding(12.dp, 6.dp),
    style = TextStyle(color = Color.White)
)

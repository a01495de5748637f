/*
 * A page's bookmark paired with its current load outcome.
 */
package com.valribex.paginator.cursor.page

import com.valribex.paginator.core.page.PageState
import com.valribex.paginator.cursor.bookmark.CursorBookmark

public data class CursorPageState<T>(val bookmark: CursorBookmark, val state: PageState<T>)

package com.valribex.paginator.cursor.prefetch

import com.valribex.paginator.cursor.bookmark.CursorBookmark
import com.valribex.paginator.cursor.page.CursorPageState

/** Whether a page may load; [state] is that page as it stands, null if never loaded. */
public fun interface CursorLoadGuard<K, T> {
    /**
     * Called under the paginator's lock with the bookmark about to load. When a failed page is
     * being retried, state is that page.
     */
    public fun invoke(bookmark: CursorBookmark, state: CursorPageState<T>?): Boolean

    public companion object {
        public fun <K, T> allowAll(): CursorLoadGuard<K, T> = CursorLoadGuard { _, _ -> true }
    }
}

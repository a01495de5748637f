package com.valribex.paginator.cursor.bookmark

/** Where a page sits in the chain: its own cursor and its neighbours'; null past an end. */
public data class CursorBookmark(val prev: Any?, val self: Any?, val next: Any?)

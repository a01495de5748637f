/*
 * Cursors around a page; a null prev or next marks an end.
 */
package com.valribex.paginator.cursor.bookmark

public data class CursorBookmark(val prev: Any?, val self: Any?, val next: Any?)

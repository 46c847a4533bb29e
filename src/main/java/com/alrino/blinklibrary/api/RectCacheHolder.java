package com.alrino.blinklibrary.api;

import android.graphics.Rect;

/** Per-thread holder for a pair of Rects. */
public final class RectCacheHolder {
    /**
     * Each thread sees its own value, which is null until that thread sets one.
     */
    public static final ThreadLocal<Pair<Rect, Rect>> rectPool = new ThreadLocal<>();
}

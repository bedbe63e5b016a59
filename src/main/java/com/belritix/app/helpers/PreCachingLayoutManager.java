/*
 * A LinearLayoutManager that asks RecyclerView to lay out space beyond the visible area, so
 * off-screen items are built ahead of scrolling.
 */
package com.belritix.app.helpers;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class PreCachingLayoutManager extends LinearLayoutManager {
    private Context context;
    private int defaultExtraLayoutSpace;
    private int extraLayoutSpace;

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // A positive extraLayoutSpace wins; zero or negative falls back to
        // defaultExtraLayoutSpace.
        return this.extraLayoutSpace > 0 ? this.extraLayoutSpace : this.defaultExtraLayoutSpace;
    }

    protected PreCachingLayoutManager() {
        super(null);
    }
}

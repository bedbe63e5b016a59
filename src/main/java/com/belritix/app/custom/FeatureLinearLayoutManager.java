/*
 * A linear layout manager that lays out 1000 extra pixels beyond the viewport, so off-screen items
 * are prepared ahead of scrolling.
 */
package com.belritix.app.custom;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FeatureLinearLayoutManager extends LinearLayoutManager {

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return 1000;
    }

    protected FeatureLinearLayoutManager() {
        super(null);
    }
}

/*
 * Stand-in for the ChipView library, which is not served: makes the view that a ChipView shows for
 * each of its chips.
 */
package com.plumillonforge.android.chipview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class ChipViewAdapter {
    private final Context context;

    public ChipViewAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract View getView(ViewGroup parent, Chip chip);
}

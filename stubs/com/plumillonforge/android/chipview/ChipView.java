/*
 * Stand-in for the ChipView library, which is not served: a view that shows each chip of its list,
 * one under another, through its adapter, and tells its listener of a tap on a chip.
 */
package com.plumillonforge.android.chipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ChipView extends LinearLayout {
    private List<Chip> chipList = new ArrayList<>();
    private ChipViewAdapter adapter;
    private OnChipClickListener onChipClickListener;

    public ChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ChipViewAdapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    public void setChipList(List<Chip> chipList) {
        this.chipList = chipList;
        refresh();
    }

    public List<Chip> getChipList() {
        return chipList;
    }

    public void remove(Chip chip) {
        chipList.remove(chip);
        refresh();
    }

    public void setOnChipClickListener(OnChipClickListener onChipClickListener) {
        this.onChipClickListener = onChipClickListener;
    }

    private void refresh() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (final Chip chip : chipList) {
            View view = adapter.getView(this, chip);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onChipClickListener != null) {
                        onChipClickListener.onChipClick(chip);
                    }
                }
            });
            addView(view);
        }
    }
}

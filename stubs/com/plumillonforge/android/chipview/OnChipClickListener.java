/*
 * Stand-in for the ChipView library, which is not served: told of a tap on a chip of a ChipView.
 */
package com.plumillonforge.android.chipview;

public interface OnChipClickListener {
    void onChipClick(Chip chip);
}

/*
 * Stand-in for the ChipView library, which is not served: one chip of a ChipView, shown by its text.
 */
package com.plumillonforge.android.chipview;

public interface Chip {
    String getText();
}

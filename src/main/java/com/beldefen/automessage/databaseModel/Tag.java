package com.beldefen.automessage.databaseModel;

import com.plumillonforge.android.chipview.Chip;

/**
 * A contact number shown as a chip.
 */
public class Tag implements Chip {
    private String text;

    /**
     * Holds the contact number that the chip displays.
     */
    public Tag(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }
}

/*
 * Renders each chip as a plain text view built in code, with the chip's text in white on the chip
 * colour and padding scaled to screen density.
 */
package com.beldefen.automessage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldefen.automessage.R;
import com.plumillonforge.android.chipview.Chip;
import com.plumillonforge.android.chipview.ChipViewAdapter;

/**
 * Shows each contact chip as its number in white on a coloured box.
 */
public class ChipAdapter extends ChipViewAdapter {

    public ChipAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(ViewGroup parent, Chip chip) {
        TextView textView = new TextView(getContext());
        // Converts 8 dp to pixels and truncates: at density 2.0 this gives 16 px left and right
        // and 8 px top and bottom; at 1.5 it gives 12 and 6.
        int padding = (int) (8 * getContext().getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        textView.setText(chip.getText());
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.chip));
        return textView;
    }
}

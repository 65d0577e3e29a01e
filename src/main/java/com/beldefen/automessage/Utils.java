/*
 * Attaches a text watcher to an input field so that the error on its surrounding layout disappears
 * at the first change to the text.
 */
package com.beldefen.automessage;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class Utils {

    /**
     * Clears the error of the layout as soon as the user edits its field.
     */
    public static void setErrorNull(EditText editText, final TextInputLayout textInputLayout) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including setText from code, so the error clears whether
                // the user types or the field is filled programmatically.
                textInputLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}

/*
 * Attaches one TextWatcher per box, in the order given. Each watcher holds its box's index, so
 * typing a character jumps to the next box, while the last box keeps the focus. The listener hears
 * every edit, deletions included, so it must treat "" as incomplete input.
 */
package com.mitebex.den.denschulstart.classes;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches the six code boxes of one character each: a filled box moves the focus on, and every
 * change reports the whole code, or "" while a box is empty.
 */
public class PassTextWatcher {

    public interface EnterCodeListener {
        void onSuccess(String code);
    }

    private final EditText[] editTexts;

    public PassTextWatcher(EditText editText1, EditText editText2, EditText editText3, EditText editText4,
                           EditText editText5, EditText editText6, final EnterCodeListener listener) {
        editTexts = new EditText[]{editText1, editText2, editText3, editText4, editText5, editText6};
        for (int i = 0; i < editTexts.length; i++) {
            final int position = i;
            editTexts[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Deleting a character never moves the focus back; only a box that still holds
                    // text advances it.
                    if (s.length() > 0 && position < editTexts.length - 1) {
                        editTexts[position + 1].requestFocus();
                    }
                    listener.onSuccess(getCode());
                }
            });
        }
    }

    /**
     * Stops at the first empty box. Six boxes holding "1" to "6" give "123456". A box holding more
     * than one character adds all of it.
     */
    private String getCode() {
        StringBuilder code = new StringBuilder();
        for (EditText editText : editTexts) {
            if (editText.length() == 0) {
                return "";
            }
            code.append(editText.getText());
        }
        return code.toString();
    }
}

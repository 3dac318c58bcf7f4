package com.bribelia.trust.lovelab.utilities;

import android.content.Context;
import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class EditTextUtils {

    /**
     * Rewrites the typed text in place as "(123) 456 - 7890" and keeps the cursor at its end.
     */
    public static void handlePhoneNumberFormatting(Context context, Editable text, EditText editText) {
        String formatted = StringUtils.formatStringLikePhoneNumber(text.toString());
        if (!formatted.equals(text.toString())) {
            text.replace(0, text.length(), formatted);
            editText.setSelection(text.length());
        }
    }

    /**
     * The trimmed text, or null when the field is empty.
     */
    public static String getFromEditText(EditText editText) {
        String text = editText.getText().toString().trim();
        return text.isEmpty() ? null : text;
    }

    public static boolean isFieldValid(EditText editText) {
        return editText != null && editText.getText() != null;
    }

    /**
     * The keyboard's action key becomes a search key whose press goes to the listener.
     */
    public static void addIMEFunctionality(EditText editText, TextView.OnEditorActionListener listener) {
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnEditorActionListener(listener);
    }
}

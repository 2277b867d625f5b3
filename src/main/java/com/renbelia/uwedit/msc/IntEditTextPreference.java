/*
 * Number preference stored as an int. getPersistedString reads the stored int and turns it into
 * text for the dialog, and persistString parses the typed text and writes it back with persistInt.
 */
package com.renbelia.uwedit.msc;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * EditTextPreference for a number: the entered text is stored as an int, so the setting can be
 * read with SharedPreferences.getInt.
 */
public class IntEditTextPreference extends EditTextPreference {

    public IntEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // TYPE_CLASS_NUMBER without the signed flag gives a digits-only keyboard, so negative
        // values can't be typed.
        getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        int defaultValue = defaultReturnValue == null ? 0 : Integer.parseInt(defaultReturnValue);
        return String.valueOf(getPersistedInt(defaultValue));
    }

    @Override
    protected boolean persistString(String value) {
        try {
            return persistInt(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            // Empty or too long input: keep the stored value
            return false;
        }
    }
}

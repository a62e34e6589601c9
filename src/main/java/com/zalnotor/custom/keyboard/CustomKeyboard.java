/*
 * Drives an on-screen keyboard built from R.xml.keyboard_marathi. Each EditText passed to
 * registerEditText stops opening the system keyboard; this keyboard shows on focus or click and
 * hides on focus loss. Keys edit the field that has window focus, but only when that field is
 * registered. Cancel hides the keyboard, delete removes the selection or the character before the
 * cursor, and any other code is inserted as text.
 */
package com.zalnotor.custom.keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dictionary.mr.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in Marathi keyboard shown in a LatinKeyboardView of the activity. It types into the
 * focused EditText among those registered, which then no longer open the system keyboard.
 */
public class CustomKeyboard {
    private final Activity hostActivity;
    private final KeyboardView keyboardView;
    private final List<EditText> registered = new ArrayList<>();

    private final KeyboardView.OnKeyboardActionListener onKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                hideCustomKeyboard();
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                EditText editText = focusedEditText();
                if (editText == null) {
                    return;
                }
                Editable editable = editText.getText();
                // The selection ends can come in either order, so they are sorted first.
                int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
                int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
                // Example: in "abc" with the cursor at 3, delete removes "c". A selection from 1
                // to 3 removes "bc", and a cursor at 0 or -1 changes nothing.
                if (start != end) {
                    editable.delete(start, end);
                } else if (start > 0) {
                    editable.delete(start - 1, start);
                }
            } else {
                // Character.toChars turns codes above the 16-bit range into surrogate pairs.
                insert(new String(Character.toChars(primaryCode)));
            }
        }

        @Override
        public void onText(CharSequence text) {
            insert(text);
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };

    private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                showCustomKeyboard(v);
            } else {
                hideCustomKeyboard();
            }
        }
    };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCustomKeyboard(v);
        }
    };

    public CustomKeyboard(Activity activity, LatinKeyboardView view) {
        hostActivity = activity;
        keyboardView = view;
        keyboardView.setKeyboard(new Keyboard(activity, R.xml.keyboard_marathi));
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(onKeyboardActionListener);
    }

    private EditText focusedEditText() {
        View focus = hostActivity.getWindow().getCurrentFocus();
        // With no focus, or with focus on a view that was not registered, this yields null and the
        // key is dropped.
        return registered.contains(focus) ? (EditText) focus : null;
    }

    /**
     * Replaces the selection (or inserts at the cursor) in the focused registered field.
     */
    private void insert(CharSequence text) {
        EditText editText = focusedEditText();
        if (editText == null) {
            return;
        }
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        // Selection positions are -1 when the field has none, so both ends are clamped to 0 and
        // the text goes in at the start.
        editText.getText().replace(Math.max(start, 0), Math.max(end, 0), text);
    }

    public void registerEditText(EditText editText) {
        // Registering twice adds no duplicate, but the listeners are set again either way.
        if (!registered.contains(editText)) {
            registered.add(editText);
        }
        editText.setShowSoftInputOnFocus(false);
        // This replaces any focus and click listeners the EditText already had.
        editText.setOnFocusChangeListener(onFocusChangeListener);
        editText.setOnClickListener(onClickListener);
    }

    public void unregisterEditText(EditText editText) {
        registered.remove(editText);
        editText.setOnFocusChangeListener(null);
        editText.setOnClickListener(null);
        // Soft input on focus is turned back on whatever its earlier setting was.
        editText.setShowSoftInputOnFocus(true);
    }

    public void showCustomKeyboard(View v) {
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setEnabled(true);
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides a system keyboard that may already be open for this view's window.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public void hideCustomKeyboard() {
        keyboardView.setVisibility(View.GONE);
        keyboardView.setEnabled(false);
    }

    public boolean isCustomKeyboardVisible() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }
}

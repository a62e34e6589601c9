/*
 * Keeps the clear icon in the right compound-drawable slot in step with the text. init and every
 * text change call updateClearIcon, which puts the icon in or takes it out while keeping the other
 * three drawables. onTouchEvent checks that same slot to decide whether a lifted finger landed on
 * the icon.
 */
package com.zalnotor.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * Search field with a clear icon at its right end, shown only while there is text. Lifting a
 * finger on the icon calls the OnClearListener, or empties the field when none is set.
 */
public class ClearableAutoCompleteTextView extends AutoCompleteTextView {
    public interface OnClearListener {
        void onClear();
    }

    private OnClearListener onClearListener;
    private Drawable clearIcon;

    public ClearableAutoCompleteTextView(Context context) {
        super(context);
        init();
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        clearIcon = getContext().getDrawable(android.R.drawable.ic_menu_close_clear_cancel).mutate();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The text may already be set by the superclass constructor before the watcher exists, so
        // the starting state is computed once here.
        updateClearIcon();
    }

    public void setOnClearListener(OnClearListener onClearListener) {
        this.onClearListener = onClearListener;
    }

    private void updateClearIcon() {
        Drawable[] d = getCompoundDrawables();
        // Stays null on empty text, which removes the icon from the slot.
        Drawable right = null;
        if (length() > 0) {
            // About the height of the text. Example: 40px text gives a 40px square icon.
            int size = (int) getTextSize();
            clearIcon.setBounds(0, 0, size, size);
            right = clearIcon;
        }
        // Passing d[0], d[1] and d[3] back keeps the left, top and bottom drawables set elsewhere.
        setCompoundDrawables(d[0], d[1], right, d[3]);
    }

    private boolean isClearIconShown() {
        // Compares by identity with this exact instance, so any other right drawable does not
        // count as the icon.
        return getCompoundDrawables()[2] == clearIcon;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The icon fills the last icon-width pixels before the right padding. Example: width 500,
        // padding 20 and a 40px icon give a hit for x of 440 or more.
        if (event.getAction() == MotionEvent.ACTION_UP && isClearIconShown()
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            if (onClearListener != null) {
                onClearListener.onClear();
            } else {
                setText("");
            }
            // Consuming the up event keeps super from handling it as an ordinary tap.
            return true;
        }
        return super.onTouchEvent(event);
    }
}

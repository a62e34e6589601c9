package com.zalnotor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;

public class ThemeUtils {
    public static boolean isClassicTheme(Context context, SharedPreferences sharedPreferences) {
        return sharedPreferences.getBoolean("KEY_CLASSIC_THEME", false);
    }

    /**
     * Text and hint colors readable on the theme's card color; with withBackground the field also
     * gets a rounded background in that color.
     */
    public static void setEditTextProperties(Context context, EditText editText, int backgroundIndex, boolean withBackground) {
        int textColor = ColorUtils.getListChildTextColor(context, backgroundIndex);
        editText.setTextColor(textColor);
        // The hint is the text color at half opacity.
        editText.setHintTextColor(Color.argb(0x80, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
        if (withBackground) {
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
            background.setColor(ColorUtils.getListItemBgColorBottom(context, backgroundIndex));
            editText.setBackground(background);
        }
    }
}

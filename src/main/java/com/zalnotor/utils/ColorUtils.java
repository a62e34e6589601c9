package com.zalnotor.utils;

import android.content.Context;
import android.graphics.Color;

public class ColorUtils {
    public static int getCColor(Context context, int colorRes) {
        return context.getColor(colorRes);
    }

    /**
     * Dark theme indices; every other index is a light theme.
     */
    public static boolean isDarkIndex(int backgroundIndex) {
        switch (backgroundIndex) {
            case 14:
            case 16:
            case 18:
            case 20:
            case 22:
                return true;
            default:
                return false;
        }
    }

    /**
     * Background of list rows and the result card.
     */
    public static int getListItemBgColorBottom(Context context, int backgroundIndex) {
        return isDarkIndex(backgroundIndex) ? 0xff2b2f3a : 0xffffffff;
    }

    /**
     * Text color readable on getListItemBgColorBottom for the same index.
     */
    public static int getListChildTextColor(Context context, int backgroundIndex) {
        return isDarkIndex(backgroundIndex) ? 0xffe4e6ee : 0xff1d1e20;
    }

    /**
     * Moves each channel the given fraction towards black. Example: 0.5f halves it.
     */
    public static int darkenColor(int color, float fraction) {
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * (1 - fraction)),
                (int) (Color.green(color) * (1 - fraction)),
                (int) (Color.blue(color) * (1 - fraction)));
    }

    /**
     * Moves each channel the given fraction towards white.
     */
    public static int lightenColor(int color, float fraction) {
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) + (255 - Color.red(color)) * fraction),
                (int) (Color.green(color) + (255 - Color.green(color)) * fraction),
                (int) (Color.blue(color) + (255 - Color.blue(color)) * fraction));
    }
}

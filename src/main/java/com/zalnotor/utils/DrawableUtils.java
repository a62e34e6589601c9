package com.zalnotor.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {
    /**
     * The drawable tinted pressedColor while pressed and normalColor otherwise.
     */
    public static StateListDrawable getStateListDrawableColor(Context context, int drawableRes, int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, getTintDrawableColor(context, drawableRes, pressedColor));
        drawable.addState(new int[]{}, getTintDrawableColor(context, drawableRes, normalColor));
        return drawable;
    }

    public static Drawable getTintDrawable(Context context, int drawableRes, int colorRes) {
        return getTintDrawableColor(context, drawableRes, context.getColor(colorRes));
    }

    /**
     * A mutated copy of the drawable tinted with color, so other users of the resource keep theirs.
     */
    public static Drawable getTintDrawableColor(Context context, int drawableRes, int color) {
        Drawable drawable = context.getDrawable(drawableRes).mutate();
        drawable.setTint(color);
        return drawable;
    }

    /**
     * The drawable in bgColor over a copy in shadowColor shifted 2dp down, a flat elevation look.
     */
    public static LayerDrawable getViewElevationWithColor(Context context, int drawableRes, int bgColor, int shadowColor) {
        int offset = Math.round(2 * context.getResources().getDisplayMetrics().density);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{
                getTintDrawableColor(context, drawableRes, shadowColor),
                getTintDrawableColor(context, drawableRes, bgColor)
        });
        drawable.setLayerInset(0, 0, offset, 0, 0);
        drawable.setLayerInset(1, 0, 0, 0, offset);
        return drawable;
    }
}

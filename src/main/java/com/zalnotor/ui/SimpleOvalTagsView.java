/*
 * Each tag is a TextView child with its own rounded GradientDrawable. The colors, typeface and
 * size set here are applied to current children through style, and to new ones in setTags.
 * onMeasure and onLayout run the same row-wrapping walk over the children. The first sums the rows
 * into a size, and the second places each child at the matching spot. Both must wrap alike, or the
 * tags would spill outside the measured height.
 */
package com.zalnotor.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Tags as pill-shaped labels flowing left to right and wrapping into rows. A tap on a tag reports
 * its text and position.
 */
public class SimpleOvalTagsView extends ViewGroup {
    public interface OnTagClickListener {
        void onTagClick(String tag, int pos);
    }

    private final int spacing;
    private final int padH, padV;
    private float textSize;
    private Typeface typeface = Typeface.DEFAULT;
    private int textColor = 0xff1d1e20;
    private int tagColor = 0xffe5ebf7;
    private OnTagClickListener onTagClickListener;
    /**
     * One listener serves every tag. The position it reports is the child index, which matches the
     * list order given to setTags.
     */
    private final OnClickListener tagClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onTagClickListener != null) {
                onTagClickListener.onTagClick(((TextView) v).getText().toString(), indexOfChild(v));
            }
        }
    };

    public SimpleOvalTagsView(Context context) {
        this(context, null);
    }

    /**
     * Sizes are in dp turned into pixels. Example: density 2 gives 12px spacing, 24px side padding
     * and 8px top and bottom padding. The default text is 14sp.
     */
    public SimpleOvalTagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        spacing = (int) (6 * density);
        padH = (int) (12 * density);
        padV = (int) (4 * density);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
    }

    /**
     * Replaces the shown tags with these, in order.
     */
    public void setTags(List<String> tags) {
        removeAllViews();
        for (String tag : tags) {
            TextView tv = new TextView(getContext());
            tv.setText(tag);
            tv.setPadding(padH, padV, padH, padV);
            tv.setOnClickListener(tagClickListener);
            GradientDrawable background = new GradientDrawable();
            // A radius far above any tag height is held to half the height, which rounds the ends
            // into a pill.
            background.setCornerRadius(1000f);
            tv.setBackground(background);
            // Must come after setBackground, because style casts the background to
            // GradientDrawable.
            style(tv);
            addView(tv);
        }
    }

    public void clear() {
        removeAllViews();
    }

    /**
     * Takes pixels, unlike the sp default set in the constructor.
     */
    public void setTextSize(int px) {
        textSize = px;
        styleAll();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        styleAll();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        styleAll();
    }

    public void setTagColor(int tagColor) {
        this.tagColor = tagColor;
        styleAll();
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    private void styleAll() {
        for (int i = 0; i < getChildCount(); i++) {
            style((TextView) getChildAt(i));
        }
    }

    private void style(TextView tv) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setTypeface(typeface);
        tv.setTextColor(textColor);
        ((GradientDrawable) tv.getBackground()).setColor(tagColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // No row limit when the width is unspecified; otherwise the row limit is the width inside
        // the padding.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // AT_MOST lets a tag wider than a row shrink to the row width instead of overflowing.
        int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            int w = child.getMeasuredWidth();
            // Wraps only when the row already holds a tag, so a tag wider than the row still gets
            // a row of its own. Example: limit 300, tags 120 wide and spacing 12 place at x 0 and
            // 132, and the third, at 264, wraps.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += w;
            // Taken before the spacing is added, so trailing spacing never widens the view.
            usedWidth = Math.max(usedWidth, x);
            x += spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        // rowHeight here is the last row's height, and y already covers every row above it plus
        // the spacing between rows.
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the width actually given to the view, which can differ from the width measured in
        // onMeasure.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}

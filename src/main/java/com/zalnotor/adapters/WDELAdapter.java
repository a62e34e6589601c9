/*
 * Feeds an ExpandableListView with word details. The groups are the ListItem entries plus, when an
 * ad view is set, one trailing ad group with no children and its own view type. Each child row is
 * a list joined into one line, and every run of letters, marks and apostrophes in it becomes a
 * link that calls the controller's textLinkClicked. Group and child views are TextViews styled
 * from the activity's font size and background colours.
 */
package com.zalnotor.adapters;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dictionary.mr.DictionaryActivity;
import com.zalnotor.items.ListItem;
import com.zalnotor.utils.ColorUtils;
import com.zalnotor.viewcontroller.WDViewController;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Detail sections of the home screen: each ListItem is a group titled by its key, each of its
 * rows a child. Every word of a row is a link that looks the word up. An ad view, when set, is one
 * extra last group without children.
 */
public class WDELAdapter extends BaseExpandableListAdapter {
    /**
     * Combining marks are included, so Devanagari vowel signs and words like "don't" stay inside
     * one match.
     */
    private static final Pattern P_WORD = Pattern.compile("[\\p{L}\\p{M}']+");
    private final DictionaryActivity activity;
    private final List<ListItem> listItems;
    private final WDViewController controller;
    private View adView;

    public WDELAdapter(DictionaryActivity activity, List<ListItem> listItems, WDViewController controller) {
        this.activity = activity;
        this.listItems = listItems;
        this.controller = controller;
    }

    /**
     * Shows adView as the last group; null removes it.
     */
    public void setAdParentView(View adView) {
        if (adView != null) {
            ViewParent p = adView.getParent();
            // The view is first detached from a plain parent, because a view that still has a
            // parent cannot be added elsewhere. An AdapterView parent is left alone because it
            // does not support removeView.
            if (p instanceof ViewGroup && !(p instanceof AdapterView)) {
                ((ViewGroup) p).removeView(adView);
            }
        }
        this.adView = adView;
        notifyDataSetChanged();
    }

    private boolean isAdGroup(int groupPosition) {
        // The ad group sits at index listItems.size(), just past the last item.
        return adView != null && groupPosition == listItems.size();
    }

    @Override
    public int getGroupCount() {
        // Example: three items plus an ad view give four groups.
        return listItems.size() + (adView != null ? 1 : 0);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (isAdGroup(groupPosition)) {
            return 0;
        }
        List vals = listItems.get(groupPosition).getVals();
        return vals == null ? 0 : vals.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return isAdGroup(groupPosition) ? adView : listItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The ad group never reaches this, because its child count is 0.
        return listItems.get(groupPosition).getVals().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when the items change, so they are declared unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getGroupTypeCount() {
        // With two group types, the list never hands the ad view to a text group as convertView,
        // nor a text view to the ad group.
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return isAdGroup(groupPosition) ? 1 : 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (isAdGroup(groupPosition)) {
            return adView;
        }
        ListItem item = listItems.get(groupPosition);
        TextView tv = convertView instanceof TextView ? (TextView) convertView : newTextView();
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getEnglishFontSize());
        tv.setText(item.getKey());
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        // Each item expands itself the first time it is drawn and then clears its flag, so a group
        // the user collapses stays collapsed.
        if (item.isFirstTime()) {
            item.setFirstTime(false);
            ((ExpandableListView) parent).expandGroup(groupPosition);
        }
        return tv;
    }

    /**
     * A row is [head, word, word...] and reads "head: word, word"; a null head leaves only the
     * words.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        List row = (List) getChild(groupPosition, childPosition);
        StringBuilder sb = new StringBuilder();
        // Example: ["noun", "cat", "kitten"] reads "noun: cat, kitten", [null, "cat"] reads "cat",
        // and an empty list gives empty text.
        for (int i = 1; i < row.size(); i++) {
            if (i > 1) {
                sb.append(", ");
            }
            sb.append(row.get(i));
        }
        if (row.size() > 0 && row.get(0) != null) {
            sb.insert(0, row.get(0) + ": ");
        }
        String text = sb.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        Matcher m = P_WORD.matcher(text);
        while (m.find()) {
            final String word = m.group();
            // Each match gets its own span, which captures the matched word.
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The second argument tells whether WDViewController.P_ENG finds a match in
                    // the word.
                    controller.textLinkClicked(word, WDViewController.P_ENG.matcher(word).find());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Links are drawn without an underline.
                    ds.setUnderlineText(false);
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextView tv = convertView instanceof TextView ? (TextView) convertView : newTextView();
        // LinkMovementMethod makes the spans respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getEnglishFontSize());
        tv.setTypeface(activity.getToTypeface());
        tv.setText(ssb);
        return tv;
    }

    private TextView newTextView() {
        TextView tv = new TextView(activity);
        // This is 8 dp in pixels; the horizontal padding is twice the vertical.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics());
        tv.setPadding(pad * 2, pad, pad * 2, pad);
        tv.setTextColor(ColorUtils.getListChildTextColor(activity, activity.getBackgroundIndex()));
        tv.setBackgroundColor(ColorUtils.getListItemBgColorBottom(activity, activity.getBackgroundIndex()));
        return tv;
    }
}

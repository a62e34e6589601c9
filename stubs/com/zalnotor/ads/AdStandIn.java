/*
 * Stand-in for the ad service, which can't be reached here: a plain view where the ad would be,
 * and a count of the user actions the app reports to it.
 */
package com.zalnotor.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdStandIn {
    private final TextView view;
    private int actions, searches;

    public AdStandIn(Context context) {
        view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(Color.LTGRAY);
    }

    public View getView() {
        return view;
    }

    public void onUserAction(boolean isSearch) {
        actions++;
        if (isSearch) {
            searches++;
        }
    }

    public int getActionCount() {
        return actions;
    }

    public int getSearchCount() {
        return searches;
    }
}

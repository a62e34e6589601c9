/*
 * Base class for the screens inside a tab. The constructor inflates the layout with the tab's
 * activity, registers the controller with its root manager so that broadcasts reach it, and
 * subscribes it to the default SharedPreferences. Subclasses override the empty hooks for resume,
 * back press, broadcasts and preference changes. The other members forward to the activity or to
 * the inflated view.
 */
package com.custom.tab;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A screen inside a tab. It inflates its layout, listens to the default SharedPreferences and
 * receives the tab's broadcast messages.
 */
public abstract class AbstractViewController implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final AbstractTabRootManager tabRootManager;
    private final View view;

    public AbstractViewController(AbstractTabRootManager tabRootManager, int layoutId) {
        this.tabRootManager = tabRootManager;
        // The layout is inflated with no parent, so the view has no layout params until a
        // container adds it, as showIn does with MATCH_PARENT.
        view = LayoutInflater.from(tabRootManager.getActivity()).inflate(layoutId, null);
        tabRootManager.register(this);
        // This runs last: getSharedPreferences goes through getActivity, which needs
        // tabRootManager to be set already.
        getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    public Activity getActivity() {
        return tabRootManager.getActivity();
    }

    public AbstractTabRootManager getTabRootManager() {
        return tabRootManager;
    }

    public View getView() {
        return view;
    }

    public <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }

    public String getString(int resId) {
        return getActivity().getString(resId);
    }

    public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    public void onResume() {
    }

    /**
     * Returns true when the back press was consumed.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void broadcastMessageReceived(String key, String value) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}

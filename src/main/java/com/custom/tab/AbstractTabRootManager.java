package com.custom.tab;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of a tab: creates its first view controller, shows it in the tab content and hands
 * broadcast messages, resume and back presses to its controllers.
 */
public abstract class AbstractTabRootManager {
    private final Activity activity;
    private final List<AbstractViewController> viewControllers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AbstractViewController rootViewController;

    public AbstractTabRootManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the controller shown first in this tab.
     */
    protected abstract AbstractViewController createRootViewController();

    /**
     * Creates the root controller and puts its view into the given content area.
     */
    public final void showIn(ViewGroup content) {
        rootViewController = createRootViewController();
        View view = rootViewController.getView();
        content.removeAllViews();
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Activity getActivity() {
        return activity;
    }

    final void register(AbstractViewController viewController) {
        viewControllers.add(viewController);
    }

    /**
     * Delivers the message to every controller on the UI thread, so it may be sent from any
     * thread.
     */
    public void sendBroadcastMessage(final String key, final String value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AbstractViewController viewController : new ArrayList<>(viewControllers)) {
                    viewController.broadcastMessageReceived(key, value);
                }
            }
        });
    }

    public void onResume() {
        if (rootViewController != null) {
            rootViewController.onResume();
        }
    }

    /**
     * Returns true when the shown controller consumed the back press.
     */
    public boolean onBackPressed() {
        return rootViewController != null && rootViewController.onBackPressed();
    }
}

/*
 * Base of the screen tests: before each test it starts a fresh DictionaryActivity through
 * Robolectric, and its helpers find views, type, click, follow links and read toasts, list
 * sections and database counts. AsyncTask work runs on the calling thread and every action ends by
 * idling the main looper, so when a helper returns the lookup and its posted UI updates are done
 * and can be asserted. controller and activity are replaced on every restart, so subclasses must
 * read them after restart and not keep copies.
 */
package com.dictionary.mr;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalnotor.items.ListItem;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts DictionaryActivity as Android does; lookups run in place so each step can be checked.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /**
     * Kept for lifecycle steps such as pause and resume.
     */
    ActivityController<DictionaryActivity> controller;
    DictionaryActivity activity;

    @Before
    public void startApp() {
        // AsyncTask work then runs at once on the thread that starts it, so lookups finish inside
        // the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        restart();
    }

    /** Starts the app (again), so settings written before take effect from the start. */
    void restart() {
        // setup() takes the activity through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(DictionaryActivity.class).setup();
        activity = controller.get();
        idle();
    }

    SharedPreferences.Editor settings() {
        // Each edit must be committed to be saved.
        return PreferenceManager.getDefaultSharedPreferences(activity).edit();
    }

    void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The cast is unchecked; a wrong type fails with ClassCastException where the caller assigns
     * the result.
     */
    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void type(String text) {
        ((TextView) view(R.id.input_text_view)).setText(text);
        idle();
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    /** Types the text and presses the translate button. */
    void lookUp(String text) {
        type(text);
        click(R.id.rl_translate);
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the link showing the word in the view's text. */
    void clickLink(TextView view, String word) {
        clickLink(view.getText(), view, word);
    }

    /**
     * The text must be Spanned; the first clickable span covering exactly the word gets onClick
     * with widget as its view, then the looper idles, and no match fails with the word and the
     * text.
     */
    void clickLink(CharSequence text, View widget, String word) {
        Spanned spanned = (Spanned) text;
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (word.equals(text.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString())) {
                span.onClick(widget);
                idle();
                return;
            }
        }
        throw new AssertionError("no link " + word + " in " + text);
    }

    /** The text of a row in the expandable list. */
    TextView row(int group, int child) {
        ExpandableListView list = view(R.id.expandable_list_view);
        // The adapter builds a new row with no view to reuse, inside the list as parent.
        return (TextView) list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    /** Section keys shown in the expandable list, the ad group left out. */
    List<String> sections() {
        ExpandableListAdapter adapter = ((ExpandableListView) view(R.id.expandable_list_view)).getExpandableListAdapter();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Groups that are not ListItem, such as the ad view, are skipped.
            if (adapter.getGroup(i) instanceof ListItem) {
                keys.add(((ListItem) adapter.getGroup(i)).getKey());
            }
        }
        return keys;
    }

    /** Number of rows of the table holding the word. */
    int rows(String table, String word) {
        // The app's database file is opened on its own read-only connection and closed in finally,
        // also when the query fails.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("dictionary.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // A table name cannot be a bound parameter, so it is joined into the SQL; the word is
        // bound.
        try (Cursor c = db.rawQuery("SELECT count(*) FROM " + table + " WHERE word = ?", new String[]{word})) {
            // count(*) always yields one row, so moving to the first is enough.
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }
}

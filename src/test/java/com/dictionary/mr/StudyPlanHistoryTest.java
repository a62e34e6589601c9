/*
 * Drives the dictionary screen through the helpers it inherits from ScreenTest. Each test looks
 * words up, clicks buttons by id, and then checks the resulting table rows, shown text, toasts,
 * dialogs, clipboard or started intents. The tests cover study-plan toggling for English and
 * non-English words, stepping back and forward through the words looked up, sharing or copying a
 * result, and messages sent through activity.tabRootManager.
 */
package com.dictionary.mr;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.custom.tab.AbstractViewController;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Study plan, history buttons, share or copy, broadcasts between screens. */
public class StudyPlanHistoryTest extends ScreenTest {
    @Test
    public void bookmarkButtonsToggleTheStudyPlanAndTellTheScreens() {
        // Collects the key of every message this extra controller receives, so the test can count
        // what the study-plan toggles send.
        final List<String> told = new ArrayList<>();
        // Built on activity.tabRootManager so that its receiver sees the messages sent between
        // screens.
        new AbstractViewController(activity.tabRootManager, R.layout.layout_builtin_keyboard_message) {
            @Override
            public void broadcastMessageReceived(String key, String value) {
                told.add(key);
            }
        };
        lookUp("good");
        // The row rl_add_to_studyplan and the button button_add_to_studyplan both toggle the
        // entry, and the label flips between "Remove from study plan" and "Add to study plan".
        click(R.id.rl_add_to_studyplan);
        assertEquals(1, rows("study_plan", "good"));
        assertEquals("Remove from study plan", text(R.id.button_add_to_studyplan));
        click(R.id.button_add_to_studyplan);
        assertEquals(0, rows("study_plan", "good"));
        assertEquals("Add to study plan", text(R.id.button_add_to_studyplan));
        // Two toggles give two messages, and the first one is keyed
        // KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME.
        assertEquals(2, told.size());
        assertEquals("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", told.get(0));

        // A non-English word goes to study_plan_other. Looking it up again keeps the "Remove"
        // label, so the label follows the stored entry and not the last click.
        lookUp("घर");
        click(R.id.rl_add_to_studyplan);
        assertEquals(1, rows("study_plan_other", "घर"));
        assertEquals("Remove from study plan", text(R.id.button_add_to_studyplan));
        lookUp("घर");
        assertEquals("Remove from study plan", text(R.id.button_add_to_studyplan));
        click(R.id.rl_add_to_studyplan);
        assertEquals(0, rows("study_plan_other", "घर"));
        // Removing the entry does not touch the history, and two lookups still leave a single
        // history_other row.
        assertEquals(1, rows("history_other", "घर"));
    }

    @Test
    public void bookmarkWithoutAWordOrWithAnUnknownWordSaysSo() {
        // Empty input and a word the dictionary lacks give different toasts.
        type("");
        click(R.id.rl_add_to_studyplan);
        assertEquals(activity.getString(R.string.message_no_text_to_add_to_study_plan), toast());
        type("zzz");
        click(R.id.button_add_to_studyplan);
        assertEquals(activity.getString(R.string.message_no_word_found), toast());
    }

    @Test
    public void previousAndNextStepThroughTheWordsLookedUp() {
        lookUp("good");
        lookUp("bad");
        lookUp("book");
        // Steps are paired with buttons by index, and null means the click must toast not_found.
        // With good, bad, book looked up, prev goes to bad, then good, then fails at the oldest;
        // next goes to bad, then book, then fails at the newest.
        String[] steps = {"bad", "good", null, "bad", "book", null};
        int[] buttons = {R.id.rl_prev, R.id.button_prev, R.id.rl_prev, R.id.rl_next, R.id.button_next, R.id.rl_next};
        for (int i = 0; i < steps.length; i++) {
            click(buttons[i]);
            if (steps[i] == null) {
                assertEquals(activity.getString(R.string.not_found), toast());
            } else {
                assertEquals(steps[i], text(R.id.input_text_view));
            }
        }
        // After stepping, the output shows book's meaning.
        assertEquals("पुस्तक", text(R.id.output_view));
    }

    @Test
    public void shareButtonsShareOrCopyTheResult() {
        lookUp("good");
        click(R.id.button_share_1);
        // Item 0 shares: the chooser wraps a send intent whose text is the word and its meaning
        // joined by a newline.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("good\nचांगला", send.getStringExtra(Intent.EXTRA_TEXT));

        // After a non-English lookup, button_share_2 is shown and item 1 copies. For घर the copied
        // text puts the English word first.
        lookUp("घर");
        assertEquals(View.VISIBLE, view(R.id.button_share_2).getVisibility());
        click(R.id.button_share_2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("house\nघर", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copied_to_clipboard), toast());
    }

    @Test
    public void broadcastsLookUpAndSyncTheKeyboard() {
        // BROADCAST_SEARCH_KEY looks up its value; idle lets queued work finish before the checks.
        activity.tabRootManager.sendBroadcastMessage("BROADCAST_SEARCH_KEY", "water");
        idle();
        assertEquals("water", text(R.id.input_text_view));
        assertEquals("पाणी, जल", text(R.id.output_view));

        // The keyboard is forced visible so that the hide done by SYNC_KEYBOARD can be seen.
        view(R.id.keyboardview).setVisibility(View.VISIBLE);
        activity.tabRootManager.sendBroadcastMessage("SYNC_KEYBOARD", null);
        idle();
        assertEquals(View.GONE, view(R.id.keyboardview).getVisibility());
    }
}

/*
 * Checks the home screen of DictionaryActivity through the helpers of ScreenTest: the start state,
 * English suggestions, a full English lookup with its history row, the no-word-found path, the
 * three ways to clear, and every background and layout setting. Each test begins from the fresh
 * start made in the base class, and each assertion reads the screen after the main looper has run
 * the work its action queued.
 */
package com.dictionary.mr;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalnotor.ui.ClearableAutoCompleteTextView;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Start, English suggestions and lookup, clear, themes. */
public class HomeScreenTest extends ScreenTest {
    @Test
    public void startsOnTheHomeScreen() {
        // The home page is child 1 of the main flipper, not child 0.
        assertEquals(1, ((ViewFlipper) view(R.id.main_view_flipper)).getDisplayedChild());
        assertEquals("Enter word here 'EN'/'MR'", ((TextView) view(R.id.input_text_view)).getHint().toString());
        assertEquals("E\u2794M", text(R.id.tv_switch_1));
        assertEquals("M\u2794E", text(R.id.tv_switch_2));
        assertEquals(View.VISIBLE, view(R.id.sliding_drawer_container).getVisibility());
    }

    @Test
    public void typingOffersEnglishSuggestions() {
        // Two letters are enough to get suggestions; with this data "go" matches only "good".
        type("go");
        ListAdapter adapter = ((ClearableAutoCompleteTextView) view(R.id.input_text_view)).getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("good", adapter.getItem(0));
    }

    @Test
    public void looksUpAnEnglishWord() {
        lookUp("good");
        assertEquals("चांगला", text(R.id.output_view));
        assertEquals("ɡʊd", text(R.id.phonetics_view));
        assertEquals(View.VISIBLE, view(R.id.meanings_container).getVisibility());
        // Section keys come in this order from the ListItem groups; the ad group does not appear
        // because sections() skips it.
        assertEquals(Arrays.asList("ANTONYMS", "DEFINITION", "EXAMPLE", "ADJECTIVE"), sections());
        // A successful English lookup writes exactly one row for the word into the history table.
        assertEquals(1, rows("history", "good"));
        assertEquals("Add to study plan", text(R.id.button_add_to_studyplan));
    }

    @Test
    public void unknownWordShowsNoWordFound() {
        // A word is looked up first so that the asserts below prove a failed lookup clears a
        // meaning already shown, not just that none was ever shown.
        lookUp("good");
        lookUp("zzz");
        assertEquals(activity.getString(R.string.message_no_word_found), toast());
        assertEquals(View.INVISIBLE, view(R.id.meanings_container).getVisibility());
        assertEquals("", text(R.id.output_view));
    }

    @Test
    public void clearButtonsEmptyTheFieldAndResult() {
        // The same lookup-then-clear pair runs once per control; the text field itself has no
        // button and clears when touched at its right end.
        for (int button : new int[]{R.id.rl_clear, R.id.button_clear, R.id.input_text_view}) {
            lookUp("good");
            if (button == R.id.input_text_view) {
                View field = view(button);
                // An ACTION_UP at x = width - 1, y = 1 lands on the field's rightmost pixel; down
                // time, event time and meta state are all 0.
                field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() - 1, 1, 0));
                idle();
            } else {
                click(button);
            }
            assertEquals("", text(R.id.input_text_view));
            assertEquals("", text(R.id.output_view));
            assertEquals(View.INVISIBLE, view(R.id.meanings_container).getVisibility());
            assertEquals(0, sections().size());
        }
    }

    @Test
    public void everyThemeAndLayoutOpens() {
        for (boolean classic : new boolean[]{false, true}) {
            // Indexes 14 to 29 are 16 backgrounds; even ones also turn compact mode on, so each
            // layout meets 8 of them, and the outer loop repeats all 16 with the classic theme off
            // and on, 32 starts in all.
            for (int index = 14; index <= 29; index++) {
                settings().putInt("KEY_BACKGROUND_INDEX", index).putBoolean("KEY_CLASSIC_THEME", classic)
                        .putBoolean("KEY_COMPACT_MODE", index % 2 == 0).commit();
                // These settings are read when the screen starts, so they need a restart to apply.
                restart();
                // The screen's setup ends by giving the list its adapter; a failure anywhere before
                // that leaves it without one.
                assertNotNull("theme " + index, ((ExpandableListView) view(R.id.expandable_list_view)).getExpandableListAdapter());
                // The classic theme shows child 1 of the home buttons flipper, the other theme
                // child 0.
                assertEquals(classic ? 1 : 0, ((ViewFlipper) view(R.id.home_buttons_container)).getDisplayedChild());
            }
        }
    }
}

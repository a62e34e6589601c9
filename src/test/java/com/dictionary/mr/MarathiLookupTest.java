/*
 * Checks Marathi input: suggestions from one Devanagari letter, English meanings shown as tags,
 * input of several words turned into word(meaning) links, and links in tags, text and detail rows
 * that start a new lookup. tags() reads the chip texts in order; lookups and link clicks go
 * through ScreenTest helpers, so each assertion reads the screen after the main looper is idle.
 */
package com.dictionary.mr;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalnotor.ui.SimpleOvalTagsView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Marathi suggestions and lookups, several words at once, tags and links. */
public class MarathiLookupTest extends ScreenTest {
    /**
     * One string per child of the tags view, in child order.
     */
    List<String> tags() {
        SimpleOvalTagsView tags = view(R.id.bottom_view_2);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            list.add(((TextView) tags.getChildAt(i)).getText().toString());
        }
        return list;
    }

    @Test
    public void pickingAMarathiSuggestionLooksItUp() {
        type("घ");
        AutoCompleteTextView input = view(R.id.input_text_view);
        assertEquals("घर", input.getAdapter().getItem(0));
        input.setText("घर");
        // Choosing the first suggestion is done by calling the listener directly with position 0,
        // after the text is set to it.
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
        idle();
        assertEquals("घर", text(R.id.top_view));
        assertEquals(Arrays.asList("house", "home"), tags());
    }

    @Test
    public void looksUpAMarathiWord() {
        lookUp("घर");
        // A Marathi word shows page 1 of the inner meanings flipper.
        assertEquals(1, ((ViewFlipper) view(R.id.meanings_inner_container)).getDisplayedChild());
        assertEquals(View.VISIBLE, view(R.id.meanings_container).getVisibility());
        assertEquals("घर", text(R.id.top_view));
        assertEquals(Arrays.asList("house", "home"), tags());
        assertEquals(View.VISIBLE, view(R.id.bottom_view_2).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.button_share_2).getVisibility());
        assertEquals(Collections.singletonList("NOUN"), sections());
        // The first NOUN row joins meaning and word as "house: घर".
        assertEquals("house: घर", row(0, 0).getText().toString());
        // Marathi lookups are recorded in history_other, not history.
        assertEquals(1, rows("history_other", "घर"));
        assertEquals("Add to study plan", text(R.id.button_add_to_studyplan));
    }

    @Test
    public void wordKnownOnlyThroughMeaningsAndUnknownWord() {
        // जल has an English meaning shown as a tag but no sections and no history row.
        lookUp("जल");
        assertEquals(Collections.singletonList("water"), tags());
        assertEquals(0, sections().size());
        assertEquals(0, rows("history_other", "जल"));
        // An unknown Marathi word gives the same toast and hidden meanings as an unknown English
        // one.
        lookUp("क्ष");
        assertEquals(activity.getString(R.string.message_no_word_found), toast());
        assertEquals(View.INVISIBLE, view(R.id.meanings_container).getVisibility());
    }

    @Test
    public void severalWordsAreLookedUpWordByWordAsLinks() {
        lookUp("good book");
        // Each word is shown with its meaning in brackets, the pairs joined by " ,".
        assertEquals("good(चांगला) ,book(पुस्तक)", text(R.id.top_view));
        assertEquals(1, ((ViewFlipper) view(R.id.meanings_inner_container)).getDisplayedChild());
        // Clicking the meaning "पुस्तक" puts it in the input and looks it up, which shows its
        // English tag.
        clickLink((TextView) view(R.id.top_view), "पुस्तक");
        assertEquals("पुस्तक", text(R.id.input_text_view));
        assertEquals(Collections.singletonList("book"), tags());

        lookUp("पाणी घर");
        assertEquals("पाणी(water) ,घर(house, home)", text(R.id.top_view));
        // For Marathi input the English meanings are the links; "home" leads back to घर.
        clickLink((TextView) view(R.id.top_view), "home");
        assertEquals("घर", text(R.id.output_view));
    }

    @Test
    public void withLinksOffSeveralWordsArePlainText() {
        settings().putBoolean("KEY_ENABLE_LINKS", false).commit();
        lookUp("पाणी घर");
        CharSequence shown = ((TextView) view(R.id.top_view)).getText();
        assertEquals("पाणी(water) ,घर(house, home)", shown.toString());
        // The text may be plain or spanned; either way it must hold no clickable span.
        assertEquals(0, shown instanceof Spanned ? ((Spanned) shown).getSpans(0, shown.length(), ClickableSpan.class).length : 0);
    }

    @Test
    public void tagsAndLinksLookTheirWordUp() {
        lookUp("घर");
        ((SimpleOvalTagsView) view(R.id.bottom_view_2)).getChildAt(0).performClick();
        idle();
        assertEquals("house", text(R.id.input_text_view));
        assertEquals("घर", text(R.id.output_view));

        // The classic theme shows the meanings as linked text in bottom_view instead of tags.
        settings().putBoolean("KEY_CLASSIC_THEME", true).commit();
        restart();
        lookUp("घर");
        assertEquals("house, home", text(R.id.bottom_view));
        clickLink((TextView) view(R.id.bottom_view), "home");
        assertEquals("home", text(R.id.input_text_view));
        assertEquals("घर", text(R.id.output_view));
    }

    @Test
    public void wordsInDetailRowsLookThemselvesUp() {
        lookUp("good");
        TextView antonyms = row(0, 0);
        clickLink(antonyms, "bad");
        assertEquals("वाईट", text(R.id.output_view));
        lookUp("good");
        // indexOf finds the ADJECTIVE group wherever it stands.
        TextView meaning = row(sections().indexOf("ADJECTIVE"), 0);
        assertEquals("चांगला: good, fine", meaning.getText().toString());
        // Clicking the Marathi word of a meaning row looks it up as a Marathi word.
        clickLink(meaning, "चांगला");
        assertEquals("चांगला", text(R.id.top_view));
        assertEquals(Collections.singletonList("good"), tags());
    }
}

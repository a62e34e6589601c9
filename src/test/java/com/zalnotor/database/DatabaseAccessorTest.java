/*
 * Checks DatabaseAccessor against the dictionary database of the Robolectric application. The
 * tests cover case-insensitive English lookup and the fields it returns, history trimming, reverse
 * search from meaning words to English words, and word-by-word lookup of split text. The column
 * helper reads history straight from dictionary.db, ordered by the time value each call passed in.
 */
package com.zalnotor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAccessorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseAccessor db = new DatabaseAccessor(app);

    @Test
    public void englishLookupIgnoresCaseAndMissingWordsAreAbsent() {
        assertTrue(db.isEnglishWord("GOOD"));
        // The four flags select fields. Index 2 comes back null for bad when its second flag is
        // false, and a missing word gives null instead of an array.
        String[] data = db.getDataFromWord("Good", true, true, false, true);
        assertEquals("चांगला", data[1]);
        assertEquals("ɡʊd", data[2]);
        assertEquals("[\"bad\"]", data[4]);
        assertNull(data[5]);
        assertNull(db.getDataFromWord("bad", true, false, false, false)[2]);
        assertNull(db.getDataFromWord("missing", true, true, true, true));
        assertFalse(db.isEnglishWord("missing"));
        assertFalse(db.isOtherWord("जल"));
        assertNull(db.getDataFromOtherWord("जल", false, false));
    }

    @Test
    public void historyKeepsOneRowPerWordAndOnlyTheNewest() {
        // Trace: good at time 1 and bad at 2, then GOOD at 3 replaces the good row, giving bad,
        // GOOD. Book at 4 pushes out the oldest, giving GOOD, book, so the last argument caps the
        // rows here. With a cap of 1, history_other keeps only पाणी.
        db.addToHistory("1", "good", 1, 2);
        db.addToHistory("2", "bad", 2, 2);
        db.addToHistory("1", "GOOD", 3, 2);
        assertEquals(Arrays.asList("bad", "GOOD"), column("history"));
        db.addToHistory("3", "book", 4, 2);
        assertEquals(Arrays.asList("GOOD", "book"), column("history"));
        db.addToHistoryOther("2", "घर", 5, 1);
        db.addToHistoryOther("1", "पाणी", 6, 1);
        assertEquals(Arrays.asList("पाणी"), column("history_other"));
    }

    @Test
    public void englishWordsAreFoundThroughWholeMeaningItems() {
        // Only whole meaning items match, so "पा", a prefix of पाणी, finds nothing. घर finds both
        // words that list it, house before home.
        assertEquals(Arrays.asList("water"), db.searchEnglishFromOtherWords("जल"));
        assertEquals(Arrays.asList("house", "home"), db.searchEnglishFromOtherWords("घर"));
        assertEquals(Arrays.asList(), db.searchEnglishFromOtherWords("पा"));
    }

    @Test
    public void wordByWordLookupSplitsUndoublesAndSkipsMissingPieces() {
        // Empty pieces and missing words (XYZ, नाही) are dropped. O''CLOCK is lowercased with its
        // doubled quote undone, and each inner list is the word followed by its meanings. The
        // false flag looks up non-English words and gives their English words.
        assertEquals(Arrays.asList(Arrays.asList("o'clock", "वाजता"), Arrays.asList("water", "पाणी", "जल")),
                db.getDataFromWords(new String[]{"", "O''CLOCK", "XYZ", "WATER"}, true));
        assertEquals(Arrays.asList(Arrays.asList("घर", "house", "home"), Arrays.asList("जल", "water")),
                db.getDataFromWords(new String[]{"घर", "नाही", "जल"}, false));
    }

    /**
     * Reads one table's word column, oldest first by time, through a separate connection that is
     * closed even if the query throws.
     */
    private List<String> column(String table) {
        List<String> words = new ArrayList<>();
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(app.getDatabasePath("dictionary.db").getPath(), null, 0);
        try (Cursor c = raw.rawQuery("SELECT word FROM " + table + " ORDER BY time", null)) {
            while (c.moveToNext()) {
                words.add(c.getString(0));
            }
        } finally {
            raw.close();
        }
        return words;
    }
}

package com.zalnotor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The dictionary database. English entries live in words, Marathi entries in other_words; history
 * and study plan have a table per language. The schema and the dictionary come from the asset
 * dictionary.sql, run once when the database file is created. English words compare ignoring case.
 */
public class DatabaseAccessor {

    private final SQLiteOpenHelper helper;

    public DatabaseAccessor(final Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "dictionary.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Statements end with ";" at the end of a line.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                        context.getAssets().open("dictionary.sql"), StandardCharsets.UTF_8))) {
                    StringBuilder statement = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        statement.append(line).append('\n');
                        if (line.trim().endsWith(";")) {
                            db.execSQL(statement.toString());
                            statement.setLength(0);
                        }
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read dictionary.sql", e);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Only version 1 exists.
            }
        };
    }

    public boolean isEnglishWord(String word) {
        return exists("SELECT 1 FROM words WHERE word = ?", word);
    }

    public boolean isOtherWord(String word) {
        return exists("SELECT 1 FROM other_words WHERE word = ?", word);
    }

    /**
     * Adds to out the English words starting with prefix, in order, at most limit of them. Words
     * the user added are left out unless showAddedWords.
     */
    public void searchEnglishWords(String prefix, int limit, List out, boolean showAddedWords) {
        out.addAll(firstColumn("SELECT word FROM words WHERE word LIKE ? ESCAPE '\\'"
                        + (showAddedWords ? "" : " AND added = 0") + " ORDER BY word LIMIT ?",
                likePrefix(prefix), String.valueOf(limit)));
    }

    public List<String> searchOtherWords(String text, int limit, boolean showAddedWords) {
        return searchOtherWords(text, text, limit, showAddedWords);
    }

    /** The Marathi words starting with text or with its formatted form, in order. */
    public List<String> searchOtherWords(String text, String formatted, int limit, boolean showAddedWords) {
        return firstColumn("SELECT word FROM other_words WHERE (word LIKE ? ESCAPE '\\' OR word LIKE ? ESCAPE '\\')"
                        + (showAddedWords ? "" : " AND added = 0") + " ORDER BY word LIMIT ?",
                likePrefix(text), likePrefix(formatted), String.valueOf(limit));
    }

    /**
     * Returns null when the word is absent, else [id, meaning, phonetics, meaning groups JSON,
     * antonyms JSON, example, definition JSON]; a slot whose flag is false is null.
     */
    public String[] getDataFromWord(String word, boolean phonetics, boolean antonyms, boolean example, boolean definition) {
        Cursor c = helper.getWritableDatabase().rawQuery("SELECT _id, meaning, phonetics, meanings, antonyms, example, definition"
                + " FROM words WHERE word = ? ORDER BY _id LIMIT 1", new String[]{word});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return new String[]{c.getString(0), c.getString(1), phonetics ? c.getString(2) : null, c.getString(3),
                    antonyms ? c.getString(4) : null, example ? c.getString(5) : null, definition ? c.getString(6) : null};
        } finally {
            c.close();
        }
    }

    /**
     * Looks up each piece on its own. Pieces come with quotes doubled. Each found piece gives a
     * list [stored word, translations...]; empty and unknown pieces are left out.
     */
    public List<List<String>> getDataFromWords(String[] pieces, boolean isEnglish) {
        List<List<String>> result = new ArrayList<>();
        for (String p : pieces) {
            String piece = p.replace("''", "'").trim();
            if (piece.length() == 0) {
                continue;
            }
            List<String> info = new ArrayList<>();
            if (isEnglish) {
                Cursor c = helper.getWritableDatabase().rawQuery("SELECT word, meaning FROM words WHERE word = ?"
                        + " ORDER BY _id LIMIT 1", new String[]{piece});
                try {
                    if (c.moveToFirst()) {
                        info.add(c.getString(0));
                        for (String m : c.getString(1).split(",")) {
                            if (m.trim().length() > 0) {
                                info.add(m.trim());
                            }
                        }
                    }
                } finally {
                    c.close();
                }
            } else {
                List<String> english = englishWordsOf(piece);
                if (english.size() > 0) {
                    info.add(piece);
                    info.addAll(english);
                }
            }
            if (info.size() > 0) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Returns null when the Marathi word is absent, else [id, its English words joined ", ", null,
     * meaning groups JSON, antonyms JSON, example, null]; a slot whose flag is false is null.
     */
    public String[] getDataFromOtherWord(String word, boolean antonyms, boolean example) {
        Cursor c = helper.getWritableDatabase().rawQuery("SELECT _id, meanings, antonyms, example FROM other_words"
                + " WHERE word = ? ORDER BY _id LIMIT 1", new String[]{word});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return new String[]{c.getString(0), TextUtils.join(", ", englishWordsOf(word)), null,
                    c.getString(1), antonyms ? c.getString(2) : null, example ? c.getString(3) : null, null};
        } finally {
            c.close();
        }
    }

    /** The English words whose comma-separated meaning has this word as an item, in id order. */
    public List<String> searchEnglishFromOtherWords(String word) {
        return firstColumn("SELECT word FROM words WHERE instr(',' || replace(meaning, ', ', ',') || ',', ',' || ? || ',') > 0"
                + " ORDER BY _id", word);
    }

    /** The English word the Marathi entry with this id is tied to, or null. */
    public String getEnglisWordFromSerial(String otherId) {
        List<String> list = firstColumn("SELECT w.word FROM other_words o JOIN words w ON w._id = o.english_id WHERE o._id = ?", otherId);
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean isInStudyPlan(String word) {
        return exists("SELECT 1 FROM study_plan WHERE word = ?", word);
    }

    public void addToStudyPlan(String id, String word, long time) {
        insert("study_plan", id, word, time);
    }

    public void removeFromStudyPlan(String id) {
        helper.getWritableDatabase().execSQL("DELETE FROM study_plan WHERE word_id = ?", new Object[]{id});
    }

    public boolean isInStudyPlanOther(String word) {
        return exists("SELECT 1 FROM study_plan_other WHERE word = ?", word);
    }

    public void addToStudyPlanOther(String id, String word, long time) {
        insert("study_plan_other", id, word, time);
    }

    public void removeFromStudyPlanOther(String id) {
        helper.getWritableDatabase().execSQL("DELETE FROM study_plan_other WHERE word_id = ?", new Object[]{id});
    }

    /** Records the word (a repeat only moves its time) and keeps the newest maxEntries rows. */
    public void addToHistory(String id, String word, long time, int maxEntries) {
        insert("history", id, word, time);
        trim("history", maxEntries);
    }

    public void addToHistoryOther(String id, String word, long time, int maxEntries) {
        insert("history_other", id, word, time);
        trim("history_other", maxEntries);
    }

    /** The Marathi word's English words: the one its entry is tied to first, then those listing it. */
    private List<String> englishWordsOf(String word) {
        List<String> list = searchEnglishFromOtherWords(word);
        List<String> own = firstColumn("SELECT w.word FROM other_words o JOIN words w ON w._id = o.english_id"
                + " WHERE o.word = ? ORDER BY o._id LIMIT 1", word);
        if (!own.isEmpty()) {
            list.remove(own.get(0));
            list.add(0, own.get(0));
        }
        return list;
    }

    private void insert(String table, String id, String word, long time) {
        helper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO " + table + " (word_id, word, time) VALUES (?, ?, ?)",
                new Object[]{id, word, time});
    }

    private void trim(String table, int maxEntries) {
        helper.getWritableDatabase().execSQL("DELETE FROM " + table + " WHERE rowid NOT IN (SELECT rowid FROM " + table
                + " ORDER BY time DESC, rowid DESC LIMIT ?)", new Object[]{maxEntries});
    }

    private boolean exists(String sql, String arg) {
        return !firstColumn(sql + " LIMIT 1", arg).isEmpty();
    }

    /** The first column of every row the query returns. */
    private List<String> firstColumn(String sql, String... args) {
        List<String> list = new ArrayList<>();
        Cursor c = helper.getWritableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static String likePrefix(String s) {
        return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
    }
}

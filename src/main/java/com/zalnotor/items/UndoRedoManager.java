package com.zalnotor.items;

import java.util.ArrayList;
import java.util.List;

/**
 * Word history with a current position, like a browser's back and forward. Example: after
 * inserting good, bad, book, prev gives bad, then good, then null.
 */
public class UndoRedoManager {
    private final List<String> words = new ArrayList<>();
    private int position = -1;

    /**
     * Drops the words after the current position and appends word unless it is the current one.
     */
    public void insertWord(String word) {
        while (words.size() > position + 1) {
            words.remove(words.size() - 1);
        }
        if (position < 0 || !words.get(position).equals(word)) {
            words.add(word);
        }
        position = words.size() - 1;
    }

    public String prev() {
        if (position <= 0) {
            return null;
        }
        position--;
        return words.get(position);
    }

    public String next() {
        if (position >= words.size() - 1) {
            return null;
        }
        position++;
        return words.get(position);
    }
}

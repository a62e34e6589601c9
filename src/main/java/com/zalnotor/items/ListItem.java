package com.zalnotor.items;

import java.util.List;

/**
 * One section of the expandable list: key is its title (e.g. "NOUN"), vals its rows, and firstTime
 * asks the list to open it once when it is first shown.
 */
public class ListItem {
    private String key;
    private boolean firstTime;
    private List vals;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isFirstTime() {
        return firstTime;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    public List getVals() {
        return vals;
    }

    public void setVals(List vals) {
        this.vals = vals;
    }
}

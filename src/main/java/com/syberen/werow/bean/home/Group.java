/*
 * Holds a single String title, null until setTitle is called; it keeps no child rows.
 */
package com.syberen.werow.bean.home;

/**
 * A group row of the home list; only its title is kept.
 */
public class Group {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

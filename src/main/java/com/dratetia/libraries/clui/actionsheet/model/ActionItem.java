/*
 * A plain holder for a row's title, which is null until setTitle is called.
 */
package com.dratetia.libraries.clui.actionsheet.model;

/** One row of an action sheet. */
public class ActionItem {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

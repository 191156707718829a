package com.rallaro.app.generic.model;

/**
 * One row of a multi-choice list.
 */
public class ChoiceItem {
    /**
     * The fields are mutable so a list can tick rows in place.
     */
    public boolean checked;
    public String text;

    public ChoiceItem(boolean checked, String text) {
        this.checked = checked;
        this.text = text;
    }
}

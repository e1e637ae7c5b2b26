package com.pelvinix.onemind.views.multispinnerfilter;

/**
 * One spinner entry: an id, its name and whether it is selected.
 */
public class KeyPairBoolData {

    private long id;
    private String name;
    private boolean selected;

    public KeyPairBoolData(long id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

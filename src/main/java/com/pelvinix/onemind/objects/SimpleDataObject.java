/*
 * Holds a titled list item backed either by an icon resource array or by a ParseObject session,
 * along with a count and a selection flag. The icon getters read fixed positions of that array: 0
 * for the icon, 1 map icon, 2 group icon, 3 map group icon and 4 full icon.
 */
package com.pelvinix.onemind.objects;

import com.parse.ParseObject;

public class SimpleDataObject {

    private ParseObject session;

    private String title;
    private int[] resources;

    private int count;

    private boolean selected;

    /**
     * Each constructor leaves the other source null, so a session-based item returns -1 from every
     * icon getter.
     */
    public SimpleDataObject(String title, int[] resources) {
        this.title = title;
        this.resources = resources;
    }

    public SimpleDataObject(String title, ParseObject session) {
        this.title = title;
        this.session = session;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ParseObject getSession() {
        return session;
    }

    public void setSession(ParseObject session) {
        this.session = session;
    }
    /**
     * With no array set, this returns a fresh one-element array holding 0 rather than null. That
     * array is not stored on the object.
     */
    public int[] getResources() {
        if (resources == null)
            return new int[1];
        return resources;
    }

    public void setResources(int[] resources) {
        this.resources = resources;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns -1 when no array is set. An array shorter than the requested position throws
     * ArrayIndexOutOfBoundsException; for example, a length-3 array fails in getMapGroupIcon.
     */
    public int getIcon() {
        if (resources == null)
            return -1;
        return resources[0];
    }

    public int getMapIcon() {
        if (resources == null)
            return -1;
        return resources[1];
    }

    public int getGroupIcon() {
        if (resources == null)
            return -1;
        return resources[2];
    }

    public int getMapGroupIcon() {
        if (resources == null)
            return -1;
        return resources[3];
    }

    public int getFullIcon() {
        if (resources == null)
            return -1;
        return resources[4];
    }

}

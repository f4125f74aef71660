/*
 * Mutable pair of a drawable resource id and a selected flag, holding one grid item in the
 * wallpaper picker.
 */
package com.norvozo.callerscreendialer.Activity;

public class wallpaper {
    int id;
    boolean select;

    public wallpaper(int id, boolean select) {
        this.id = id;
        this.select = select;
    }

    public int getId() {
        return id;
    }

    public boolean isSelect() {
        return select;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}

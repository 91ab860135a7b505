/*
 * Stand-in for the ROM's (OPPO's Android) com.oppo.widget.OppoMenuItem, which is not to be had
 * here: the item of an OppoOptionMenuBar that its listener is told of.
 */
package com.oppo.widget;

public class OppoMenuItem {
    private final int itemId;

    OppoMenuItem(int itemId) {
        this.itemId = itemId;
    }

    public int getItemId() {
        return itemId;
    }
}

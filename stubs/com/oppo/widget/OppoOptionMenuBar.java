/*
 * Stand-in for the ROM's (OPPO's Android) com.oppo.widget.OppoOptionMenuBar, which is not to be
 * had here: a bar at the foot of a screen that shows the visible items of a menu resource as
 * buttons and tells its listener of a tap.
 */
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

public class OppoOptionMenuBar extends LinearLayout {

    public interface OnOptionsItemSelectedListener {
        boolean onOptionsItemSelected(OppoMenuItem item);
    }

    private Menu menu;
    private OnOptionsItemSelectedListener listener;

    public OppoOptionMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuItems(int menuRes) {
        PopupMenu popup = new PopupMenu(getContext(), this);
        popup.inflate(menuRes);
        menu = popup.getMenu();
        invalidateOptionMenuBar();
    }

    public void setOnOptionsItemSelectedListener(OnOptionsItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setMenuItemEnabled(int id, boolean enabled) {
        menu.findItem(id).setEnabled(enabled);
    }

    public void setMenuItemTitle(int id, CharSequence title) {
        menu.findItem(id).setTitle(title);
    }

    public void setMenuItemVisible(int id, boolean visible) {
        menu.findItem(id).setVisible(visible);
    }

    public void setMenuItemsVisible(boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(visible);
        }
    }

    /** Shows the menu as it stands now: one button for each visible item. */
    public void invalidateOptionMenuBar() {
        removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            Button button = new Button(getContext());
            button.setText(item.getTitle());
            button.setEnabled(item.isEnabled());
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onOptionsItemSelected(new OppoMenuItem(item.getItemId()));
                }
            });
            addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}

/*
 * Builds a menu item with the id android.R.id.home, so handlers that check for that id treat it as
 * the home button.
 */
package menu;

import android.content.Context;

import com.android.internal.view.menu.ActionMenuItem;

// The menu item that a toolbar's home button hands its window.
public class MenuItemImpl extends ActionMenuItem {
    public MenuItemImpl(Context context, CharSequence title) {
        super(context, 0, android.R.id.home, 0, 0, title);
    }
}

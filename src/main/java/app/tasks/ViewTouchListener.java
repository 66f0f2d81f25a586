/*
 * On a finger's first contact, moves focus to the touched view unless it already has it. Returning
 * false then lets the view still get the event and handle it as usual.
 */
package app.tasks;

import android.view.MotionEvent;
import android.view.View;

// A touched view takes the focus, so a page's input fields get the keyboard; the touch goes on.
public final class ViewTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Object owner;

    public ViewTouchListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && !view.hasFocus()) {
            view.requestFocus();
        }
        return false;
    }
}

/*
 * A plain holder of a host view, a title and window callback state.
 */
package app.tasks;

import android.view.View;
import android.view.Window;

public class ActionMenu {
    public View hostView;
    public CharSequence title;
    public Window.Callback windowCallback;
    public boolean callbackEnabled;
}

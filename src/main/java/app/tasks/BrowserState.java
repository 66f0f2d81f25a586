/*
 * Abstract page state with a readiness check and a restore to a position.
 */
package app.tasks;

public abstract class BrowserState {
    public Object page;

    public abstract boolean isReady();

    public abstract void restore(int x, int y, boolean animate, boolean notify);
}

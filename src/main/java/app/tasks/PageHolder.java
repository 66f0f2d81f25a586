/*
 * Bundles a page record, its view, its state and a pending Runnable.
 */
package app.tasks;

import app.pages.PageRecord;

public class PageHolder {
    public PageRecord record;
    public Object view;
    public BrowserState state;
    public Runnable pendingRunnable;
}

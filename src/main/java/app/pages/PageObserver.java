/*
 * A callback told when a PageRecord is detached, receiving that record.
 */
package app.pages;

public interface PageObserver {
    void onDetached(PageRecord record);
}

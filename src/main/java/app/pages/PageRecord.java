/*
 * A page entry holding a single PageObserver reference.
 */
package app.pages;

public class PageRecord {
    public PageObserver observer;
}

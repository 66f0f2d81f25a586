/*
 * An immutable pair of a code and optional data; the one-argument constructor leaves data null.
 */
package app.browser2;

// A message on the app's EventBus: 33221 carries a scanned text, 332341 a page's fullscreen video.
public final class AnalyticsEvent {
    public final int code;
    public final Object data;

    public AnalyticsEvent(int code) {
        this(code, null);
    }

    public AnalyticsEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }
}

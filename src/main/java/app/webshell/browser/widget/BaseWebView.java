/*
 * Passes the context and layout attributes straight to the X5 WebView, the constructor used when
 * the view is declared in layout XML.
 */
package app.webshell.browser.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

// The X5 page view that the app's own X5 views build on.
public class BaseWebView extends WebView {
    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

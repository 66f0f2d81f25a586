/*
 * Exposes methods to page JavaScript: one starts a file download, one switches
 * BaseApplication.enabled when the page reports one of two known values, and one ignores image
 * taps. Bridge methods run off the UI thread, which is why the download is posted through
 * runOnUiThread.
 */
package app.callback;

import android.content.Context;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.startup.BaseApplication;
import app.startup.WebBrowserActivity;

// JavaScript 桥接类
public final class JsBridge2 {

    public final WebViewSetup host;

    public JsBridge2(WebViewSetup host) {
        this.host = host;
    }

    /**
     * Same decode as the other classes, but with its own separator; undecodable input is returned
     * as is.
     */
    public static String decodeString(String paramString) {
        try {
            return new String(Base64.decode(paramString, 0)).split("\u01dce\u010f")[1].replace("\\'", "\'").replace("\\n", "\n").replace("\\r", "");
        } catch (Exception exception) {
            return paramString;
        }
    }

    public static String marker() {
        return "rvlh13vz909wheelve0q";
    }

    // 空操作
    public static void dropLog(String string, String string2) {

    }

    @JavascriptInterface
    public void down(String url, String fileName) {
        Context context = this.host.context;
        ((WebBrowserActivity)context).runOnUiThread(new DownloadTask(context, fileName, url, 1));
    }

    /**
     * Only two decoded values have an effect: the first sets enabled to true, and the second sets
     * it to false because the equality test in that branch cannot match there. Any other string
     * leaves the flag unchanged.
     */
    @JavascriptInterface
    public void getSource(String source) {
        String expected = decodeString("x5hjxI/HnGXEj3RydWXHnGXEj2PHmMSR");
        if (expected.equals(source)) {
            BaseApplication.enabled = expected.equals(source);
        } else {
            if (decodeString("w7zFq8SRx5xlxI9mYWxzZcecZcSPZGHEkw==").equals(source)) {
                BaseApplication.enabled = expected.equals(source);
                return;
            }
        }

    }

    @JavascriptInterface
    public void openImage(String imgUrl) {
        // 不处理图片点击
    }

}

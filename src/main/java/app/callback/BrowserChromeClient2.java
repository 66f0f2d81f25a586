/*
 * Handles page-level browser events for a shared WebViewSetup: fullscreen video views, JavaScript
 * alert and confirm dialogs, file choosers, permission and geolocation prompts, titles and load
 * progress. Every callback reads or writes state on the host, so showing a custom view stores the
 * view and its callback there and hiding it later takes them back, which means the two calls must
 * pair up. Dialogs are built with AlertDialogBuilder, and their buttons settle the page's JsResult
 * or permission callback through listener objects. File choosers park their callback on the
 * WebBrowserActivity, which answers it later.
 */
package app.callback;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.webshell.R;
import app.browser.AlertDialogBuilder;
import app.browser2.AnalyticsEvent;
import config.AppConfig;
import app.startup.BaseApplication;
import app.startup.StringDecoder;
import app.startup.WebBrowserActivity;
import app.tasks.ActionRunnable;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;

import org.greenrobot.eventbus.EventBus;

// Chrome 浏览器客户端
public final class BrowserChromeClient2 extends WebChromeClient {

    /**
     * Shared view state; the context must be an Activity for the decor view and runOnUiThread
     * casts, and a WebBrowserActivity for the file chooser and popup casts.
     */
    public final WebViewSetup host;

    public BrowserChromeClient2(WebViewSetup host) {
        super();
        this.host = host;
    }

    /**
     * Base64-decodes the input, splits the text on a fixed separator and keeps the second piece,
     * then turns escaped quotes and newlines back into real ones and drops escaped carriage
     * returns. For decoded text shaped like X<sep>Y<sep>Z the result is Y. Bad Base64 or text with
     * no separator makes the decode or the index throw, and the input comes back unchanged.
     */
    public static String decodeString(String paramString) {
        try {
            return new String(Base64.decode(paramString, 0)).split("c\u00fa\u0103")[1].replace("\\'", "\'").replace("\\n", "\n").replace("\\r", "");
        } catch (Exception exception) {
            return paramString;
        }
    }

    // 空操作
    public static void dropLog(String string, String string2) {

    }

    public static String marker() {
        return "x8d0x7wfhu8v7x";
    }

    /**
     * Takes over the screen when the page enters fullscreen video. When AppConfig.isLocked is set,
     * the view is refused at once through the callback. Otherwise the WebView is hidden, and if a
     * custom view is already showing, the new one is refused so only one is attached at a time.
     * The view is first detached from any current parent, because ViewGroup.addView throws for a
     * child that already has one. It is then added full-size to the window's decor view, and the
     * view and callback are kept on the host for onHideCustomView.
     */
    @Override
    // 当 WebView 显示自定义视图时进行回调
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        EventBus.getDefault().post(new AnalyticsEvent(332341));
        BaseApplication.enabled = true;
        BaseApplication.ready = true;
        if (this.host.context instanceof WebBrowserActivity) {
            ((WebBrowserActivity)this.host.context).setFullscreen(true);
        }
        if (AppConfig.isLocked) {
            callback.onCustomViewHidden();
        } else {
            this.host.webView.setVisibility(View.GONE);
            if (this.host.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                return;
            }
            if (view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            this.host.customView = view;
            ((ViewGroup) ((Activity)this.host.context).getWindow().getDecorView()).addView(this.host.customView, layoutParams);
            this.host.customViewCallback = callback;
        }
        // The popup is shown after either branch, and PopupDismissTimer is started with the same
        // popup.
        if (AppConfig.usePopup) {
            // 显示菜单弹窗
            WebBrowserActivity activity = (WebBrowserActivity)this.host.context;
            PopupWindow popup = activity.menuPopup;
            popup.showAsDropDown(activity.findViewById(R.id.dm));
            new PopupDismissTimer(popup).start();
        }
        super.onShowCustomView(view, callback);
    }

    /**
     * Undoes onShowCustomView in order: set orientation, hide and remove the stored view from the
     * decor view, clear the field, notify the stored callback, then show the WebView and restore
     * AppConfig.fullscreenFlag. Landscape is chosen only when AppConfig.orientation equals the
     * decoded constant, and any other value gives portrait. The null check makes a repeated call,
     * or a call with no view shown, do nothing.
     */
    @Override
    //当 WebView 隐藏自定义视图时进行回调
    public void onHideCustomView() {
        if (AppConfig.isLocked)
            return;
        if (this.host.customView == null)
            return;
        ((Activity)this.host.context).setRequestedOrientation(AppConfig.orientation.equals(decodeString("ZceUxI1jw7rEg2ZhbHNlY8O6xIPDvMecxI0="))
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.host.customView.setVisibility(View.GONE);
        ((ViewGroup)((Activity)this.host.context).getWindow().getDecorView()).removeView(this.host.customView);
        this.host.customView = null;
        this.host.customViewCallback.onCustomViewHidden();
        this.host.webView.setVisibility(View.VISIBLE);
        if (this.host.context instanceof  WebBrowserActivity)
            ((WebBrowserActivity)this.host.context).setFullscreen(AppConfig.fullscreenFlag);
    }

    /**
     * Inflates the loading view once and hands back the same instance on every later call.
     */
    @Override
    public View getVideoLoadingProgressView() {
        if (this.host.customContainer == null)
            this.host.customContainer = LayoutInflater.from(this.host.context).inflate(R.layout.ag, null);
        return this.host.customContainer;
    }

    /**
     * Stores the multi-file callback on the activity and opens its option menu; returning true
     * tells the WebView the callback will be answered later.
     */
    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) { ((WebBrowserActivity)this.host.context).x5UploadCallbacks = callback; ((WebBrowserActivity)this .host.context).showShareOptions(); return true; }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    /**
     * Shows the page's alert as a two-button dialog whose listeners settle the JsResult with codes
     * 1 and 0; returning true makes the WebView wait for that result. If building or showing the
     * dialog throws, the result is cancelled so the page's script is not left waiting.
     */
    @Override
    // 网页调用 alert 时触发回调
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        try {
            Context context = this.host.context;
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
            alertDialogBuilder.title = context.getString(R.string.au);
            alertDialogBuilder.message = message;
            alertDialogBuilder.positiveText = context.getString(R.string.ak);
            alertDialogBuilder.positiveListener = new JsResultListener(result, 1);
            alertDialogBuilder.negativeText = context.getString(R.string.ai);
            alertDialogBuilder.negativeListener = new JsResultListener(result, 0);
            alertDialogBuilder.show();
        } catch (Exception exception) {
            result.cancel();
        }
        return true;
    }

    /**
     * Same dialog shape as onJsAlert, but with a different title and listener codes 3 and 2.
     */
    @Override
    // 在 WebView 中运行 JavaScript 调用确认时触发回调
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        Context context = this.host.context;
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
        alertDialogBuilder.title = context.getString(R.string.av);
        alertDialogBuilder.message = message;
        alertDialogBuilder.positiveText = context.getString(R.string.ak);
        alertDialogBuilder.positiveListener = new JsResultListener(result, 3);
        alertDialogBuilder.negativeText = context.getString(R.string.ai);
        alertDialogBuilder.negativeListener = new JsResultListener(result, 2);
        alertDialogBuilder.show();
        return true;
    }

    /**
     * Drives the progress UI from load progress. Once the host's own progress is 95 or more and
     * the page reports 40 or more, the bar animates to 100 over 100 ms; from 40 the bar is hidden,
     * and from 60 the WebView is made visible. For host.progress 97 and newProgress 50, the
     * animation runs from 97 to 100 and the bar is hidden, while the WebView is left as it is.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (this.host.progress >= 95 && newProgress >= 40)
            this.host.animateProgress(this.host.progress, 100, 100);
        if (newProgress >= 40 && this.host.progressBar.getVisibility() == View.VISIBLE)
            this.host.progressBar.setVisibility(View.GONE);
        if (newProgress >= 60 && this.host.webView.getVisibility() != View.VISIBLE)
            this.host.webView.setVisibility(View.VISIBLE);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }

    /**
     * Passes the page title to setUrlAndLoad on the host's activity, skipping that when no
     * activity is set.
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        WebBrowserActivity activity = this.host.host;
        if (activity != null)
            activity.setUrlAndLoad(title);
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    /**
     * Single-file counterpart of onShowFileChooser; the callback waits on the activity in the same
     * way.
     */
    @Override
    // 网页请求选择文件时触发回调
    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        ((WebBrowserActivity)this.host.context).x5UploadCallback = callback;
        ((WebBrowserActivity)this.host.context).showShareOptions();
    }

    /**
     * Hands the request to ActionRunnable so that it is handled on the UI thread.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) { ((Activity)this.host.context).runOnUiThread(new ActionRunnable(this, 11, request)); }

    /**
     * Asks the user before sharing location. The message wraps the host part of origin between two
     * decoded text pieces. The positive button passes the callback and origin to ConfirmListener,
     * and the negative button uses ClientActionListener. A malformed origin makes new URL throw,
     * and the catch then skips the dialog. The superclass prompt runs afterwards in every case.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
        Context context = this.host.context;
        String prompt = StringDecoder.decode(decodeString("x5RmxIVjw7rEg1pNZWN4SS91bjRqdW40akVnK2U5a2Vlcm1TRHVuNGp1bjRqRWcyVEhtTVNSY8O6xINmZMSF"));
        try {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
            alertDialogBuilder.title = context.getString(R.string.au);
            alertDialogBuilder.message = prompt + new URL(origin).getHost() + StringDecoder.decode(decodeString("ZmTEh2PDusSDWXNlYXhKSHVuNGp1bjRqRWd5RG9yN2Ztc1lMbWdxam5tb1RrdlkzbnZhN2t2NkhtZ2EvdW40anVuNGpFZzhPNXg1akVrdz09Y8O6xINi7p+IxIc="));
            alertDialogBuilder.positiveText = StringDecoder.decode(decodeString("Y2HEiWPDusSDdzduRHVjU1Q3cCtJN3ArSXhJUGxrSXptaEkvdW40anVuNGpFZzhPNllzU1Zjw7rEg2LDvMSJ"));
            alertDialogBuilder.positiveListener = new ConfirmListener(this, callback, origin);
            alertDialogBuilder.negativeText = StringDecoder.decode(decodeString("w7rHnMSLY8O6xIN3N3hpeElIdW40anVuNGpFZythTGt1ZTduZTZmaU82ZmlNU0R4NVR1bjRqRWd3PT1jw7rEg2TDvMSL"));
            alertDialogBuilder.negativeListener = new ClientActionListener(0, this);
            alertDialogBuilder.show();
        } catch (Exception exception) {}
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

}

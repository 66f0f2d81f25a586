package app.callback;

import android.app.Activity;
import android.content.Context;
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

    public final WebViewSetup host;

    public BrowserChromeClient2(WebViewSetup host) {
        super();
        this.host = host;
    }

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

    public static String decodeString() {
        return "x8d0x7wfhu8v7x";
    }

    @Override
    // 当 WebView 显示自定义视图时进行回调
    public void onShowCustomView(View paramView, IX5WebChromeClient.CustomViewCallback paramCustomViewCallback) {
        EventBus.getDefault().post(new AnalyticsEvent(332341));
        BaseApplication.enabled = true;
        BaseApplication.ready = true;
        if (this.host.context instanceof WebBrowserActivity) {
            ((WebBrowserActivity)this.host.context).setFullscreen(true);
        }
        if (AppConfig.isLocked) {
            paramCustomViewCallback.onCustomViewHidden();
        } else {
            this.host.webView.setVisibility(View.GONE);
            if (this.host.customView != null) {
                paramCustomViewCallback.onCustomViewHidden();
                super.onShowCustomView(paramView, paramCustomViewCallback);
                return;
            }
            if (paramView.getParent() != null) {
                ((ViewGroup)paramView.getParent()).removeView(paramView);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
            this.host.customView = paramView;
            ((ViewGroup) ((Activity)this.host.context).getWindow().getDecorView()).addView(this.host.customView, layoutParams);
            this.host.customViewCallback = paramCustomViewCallback;
        }
        if (AppConfig.usePopup) {
            // 显示菜单弹窗
            WebBrowserActivity activity = (WebBrowserActivity)this.host.context;
            final PopupWindow mPop = activity.menuPopup;
            mPop.showAsDropDown(activity.findViewById(R.id.dm));
            PopupDismissTimer th = new PopupDismissTimer(mPop);
            th.start();
        }
        super.onShowCustomView(paramView, paramCustomViewCallback);
    }

    @Override
    //当 WebView 隐藏自定义视图时进行回调
    public void onHideCustomView() {
        if (AppConfig.isLocked)
            return;
        if (this.host.customView == null)
            return;
        ((Activity)this.host.context).setRequestedOrientation(AppConfig.orientation.equals(decodeString("ZceUxI1jw7rEg2ZhbHNlY8O6xIPDvMecxI0=")) ? 0 : 1);
        this.host.customView.setVisibility(View.GONE);
        ((ViewGroup)((Activity)this.host.context).getWindow().getDecorView()).removeView(this.host.customView);
        this.host.customView = null;
        this.host.customViewCallback.onCustomViewHidden();
        this.host.webView.setVisibility(View.VISIBLE);
        if (this.host.context instanceof  WebBrowserActivity)
            ((WebBrowserActivity)this.host.context).setFullscreen(AppConfig.fullscreenFlag);
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (this.host.customContainer == null)
            this.host.customContainer = LayoutInflater.from(this.host.context).inflate(R.layout.ag, null);
        return this.host.customContainer;
    }

    @Override
    public boolean onShowFileChooser(WebView paramWebView, ValueCallback<Uri[]> paramValueCallback, WebChromeClient.FileChooserParams paramFileChooserParams) { ((WebBrowserActivity)this.host.context).x5UploadCallbacks = paramValueCallback; ((WebBrowserActivity)this .host.context).showShareOptions(); return true; }

    @Override
    public boolean onCreateWindow(WebView paramWebView, boolean paramBoolean1, boolean paramBoolean2, Message paramMessage) {
        return super.onCreateWindow(paramWebView, paramBoolean1, paramBoolean2, paramMessage);
    }

    @Override
    // 网页调用 alert 时触发回调
    public boolean onJsAlert(WebView paramWebView, String paramString1, String paramString2, JsResult paramJsResult) {
        try {
            Context context = this.host.context;
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
            alertDialogBuilder.title = context.getString(R.string.au);
            alertDialogBuilder.message = paramString2;
            alertDialogBuilder.positiveText = context.getString(R.string.ak);
            alertDialogBuilder.positiveListener = new JsResultListener(paramJsResult, 1);
            alertDialogBuilder.negativeText = context.getString(R.string.ai);
            alertDialogBuilder.negativeListener = new JsResultListener(paramJsResult, 0);
            alertDialogBuilder.show();
        } catch (Exception exception) {
            paramJsResult.cancel();
        }
        return true;
    }

    @Override
    // 在 WebView 中运行 JavaScript 调用确认时触发回调
    public boolean onJsConfirm(WebView paramWebView, String paramString1, String paramString2, JsResult paramJsResult) {
        Context context = this.host.context;
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
        alertDialogBuilder.title = context.getString(R.string.av);
        alertDialogBuilder.message = paramString2;
        alertDialogBuilder.positiveText = context.getString(R.string.ak);
        alertDialogBuilder.positiveListener = new JsResultListener(paramJsResult, 3);
        alertDialogBuilder.negativeText = context.getString(R.string.ai);
        alertDialogBuilder.negativeListener = new JsResultListener(paramJsResult, 2);
        alertDialogBuilder.show();
        return true;
    }

    @Override
    public void onProgressChanged(WebView paramWebView, int paramInt) {
        if (this.host.progress >= 95 && paramInt >= 40)
            this.host.animateProgress(this.host.progress, 100, 100);
        if (paramInt >= 40 && this.host.progressBar.getVisibility() == View.VISIBLE)
            this.host.progressBar.setVisibility(View.GONE);
        if (paramInt >= 60 && this.host.webView.getVisibility() != View.VISIBLE)
            this.host.webView.setVisibility(View.VISIBLE);
        super.onProgressChanged(paramWebView, paramInt);
    }

    @Override
    public void onReceivedIcon(WebView paramWebView, Bitmap paramBitmap) {
        super.onReceivedIcon(paramWebView, paramBitmap);
    }

    @Override
    public void onReceivedTitle(WebView paramWebView, String paramString) {
        super.onReceivedTitle(paramWebView, paramString);
        WebBrowserActivity activity = this.host.host;
        if (activity != null)
            activity.setUrlAndLoad(paramString);
    }

    @Override
    public void onReceivedTouchIconUrl(WebView paramWebView, String paramString, boolean paramBoolean) {
        super.onReceivedTouchIconUrl(paramWebView, paramString, paramBoolean);
    }

    @Override
    // 网页请求选择文件时触发回调
    public void openFileChooser(ValueCallback<Uri> paramValueCallback, String paramString1, String paramString2) {
        ((WebBrowserActivity)this.host.context).x5UploadCallback = paramValueCallback;
        ((WebBrowserActivity)this.host.context).showShareOptions();
    }

    @Override
    public void onPermissionRequest(PermissionRequest paramPermissionRequest) { ((Activity)this.host.context).runOnUiThread(new ActionRunnable(this, 11, paramPermissionRequest)); }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
        Context context = this.host.context;
        String str = StringDecoder.decode(decodeString("x5RmxIVjw7rEg1pNZWN4SS91bjRqdW40akVnK2U5a2Vlcm1TRHVuNGp1bjRqRWcyVEhtTVNSY8O6xINmZMSF"));
        try {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
            alertDialogBuilder.title = context.getString(R.string.au);
            alertDialogBuilder.message = str + new URL(origin).getHost() + StringDecoder.decode(decodeString("ZmTEh2PDusSDWXNlYXhKSHVuNGp1bjRqRWd5RG9yN2Ztc1lMbWdxam5tb1RrdlkzbnZhN2t2NkhtZ2EvdW40anVuNGpFZzhPNXg1akVrdz09Y8O6xINi7p+IxIc="));
            alertDialogBuilder.positiveText = StringDecoder.decode(decodeString("Y2HEiWPDusSDdzduRHVjU1Q3cCtJN3ArSXhJUGxrSXptaEkvdW40anVuNGpFZzhPNllzU1Zjw7rEg2LDvMSJ"));
            alertDialogBuilder.positiveListener = new ConfirmListener(this, callback, origin);
            alertDialogBuilder.negativeText = StringDecoder.decode(decodeString("w7rHnMSLY8O6xIN3N3hpeElIdW40anVuNGpFZythTGt1ZTduZTZmaU82ZmlNU0R4NVR1bjRqRWd3PT1jw7rEg2TDvMSL"));
            alertDialogBuilder.negativeListener = new ClientActionListener(0, this);
            alertDialogBuilder.show();
        } catch (Exception exception) {}
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

}

/*
 * Bridges WebView chrome events to a shared WebViewController. JavaScript alert and confirm calls
 * become app dialogs, and rising load progress hides the spinner and then reveals the WebView.
 * HTML5 fullscreen video is moved into the activity's decor view and later restored. Page titles
 * and file-chooser requests go to WebBrowserActivity, and permission requests are posted to the UI
 * thread. The callbacks share state through the host's customView, customViewCallback,
 * videoProgressView and progress fields, and onHideCustomView only does work after
 * onShowCustomView has stored a view.
 */
package app.callback;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.browser.AlertDialogBuilder;
import app.browser2.AnalyticsEvent;
import app.startup.BaseApplication;
import app.startup.WebBrowserActivity;
import app.tasks.ActionRunnable;

import app.webshell.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import config.AppConfig;
import org.greenrobot.eventbus.EventBus;

public final class BrowserChromeClient extends WebChromeClient {
   public static final int defaultFlag;
   /**
    * Shared controller whose context, views and custom-view fields every callback reads or
    * updates.
    */
   public final WebViewController host;

   static {
      defaultFlag = 0;
   }

   public BrowserChromeClient(WebViewController host) {
      this.host = host;
      new ArrayList();
      marker();
   }

   public static void noop(String first, String second) {}

   // Decodes Base64, keeps the part after the delimiter and unescapes it; returns the input on failure
   public static String decodeString(String encoded) {
      String body;
      try {
         TimeUnit.values();
         byte[] bytes = Base64.decode(encoded, 0);
         VelocityTracker.obtain();
         String decoded = new String(bytes);
         marker();
         ViewConfiguration.getLongPressTimeout();
         // If the delimiter is absent, split yields one element and parts[1] throws, so the catch
         // returns the input unchanged; a Base64 decode failure takes the same path.
         String[] parts = decoded.split("\u01dce\u010d");
         SystemClock.uptimeMillis();
         body = parts[1];
      } catch (Exception e) {
         marker();
         return encoded;
      }
      marker();
      noop("\\'", "\\'");
      marker();
      TimeUnit.values();
      // Unescaping runs in this order: quotes, then literal backslash-n to newline, then literal
      // backslash-r removed; e.g. it\'s\r\n becomes it's followed by a newline.
      String unescaped = body.replace("\\'", "'");
      marker();
      Collections.emptyList();
      marker();
      noop("\n", "\n");
      String withNewlines = unescaped.replace("\\n", "\n");
      Looper.getMainLooper();
      marker();
      marker();
      Resources.getSystem();
      String result = withNewlines.replace("\\r", "");
      Thread.yield();
      marker();
      return result;
   }

   // Returns a fixed value; callers ignore it
   public static String marker() {
      return "c1vdznk0uex1ncho2nhxe7padz7";
   }

   @Override
   public final View getVideoLoadingProgressView() {
      WebViewController host = this.host;
      // Inflated once on first request and cached on the host, so later calls return the same
      // view.
      if(host.videoProgressView == null) {
         host.videoProgressView = LayoutInflater.from(host.context).inflate(R.layout.ag, null);
      }

      marker();
      return host.videoProgressView;
   }

   @Override
   public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
      return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
   }

   @Override
   public final void onHideCustomView() {
      // While AppConfig.isLocked is set, nothing is torn down; onShowCustomView also never
      // attaches a view in that state.
      if(!AppConfig.isLocked) {
         WebViewController host = this.host;
         // With no attached custom view, for example on a repeated hide, there is nothing to
         // remove.
         if(host.customView == null) {
            marker();
            return;
         }

         Context context = host.context;
         Activity activity = (Activity)context;
         String orientation = AppConfig.orientation;
         marker();
         noop("w7llxI/HnGXEjWZhbHNlx5xlxI3HlO6fiMSP", "w7llxI/HnGXEjWZhbHNlx5xlxI3HlO6fiMSP");
         // Orientation goes back to landscape only when AppConfig.orientation equals the decoded
         // value, and to portrait otherwise.
         activity.setRequestedOrientation(!orientation.equals(decodeString("w7llxI/HnGXEjWZhbHNlx5xlxI3HlO6fiMSP"))
               ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
         host.customView.setVisibility(View.GONE);
         ((ViewGroup)((Activity)context).getWindow().getDecorView()).removeView(host.customView);
         // Clearing the field lets the next onShowCustomView attach a new view instead of
         // rejecting it at its "already showing" check.
         host.customView = null;
         // The callback was stored together with customView, so it is set whenever customView was.
         host.customViewCallback.onCustomViewHidden();
         host.webView.setVisibility(View.VISIBLE);
         // Replaces the fullscreen(true) forced in onShowCustomView with the configured flag.
         if(context instanceof WebBrowserActivity) {
            ((WebBrowserActivity)context).setFullscreen(AppConfig.fullscreenFlag);
         }
      }

      marker();
   }

   @Override
   public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      WebViewController host = this.host;
      Context context;
      try {
         // A null host makes this throw; the catch then returns true without showing a dialog or
         // answering result.
         context = host.context;
      } catch (Exception e) {
         return true;
      }

      try {
         AlertDialogBuilder builder = new AlertDialogBuilder(context);
         builder.title = context.getString(R.string.au);
         builder.message = message;
         String ok = context.getString(R.string.ak);
         // Both handlers wrap the same JsResult; alerts use codes 1 (OK) and 0 (Cancel), while
         // confirms use 3 and 2.
         DialogResultHandler okclick = new DialogResultHandler(result, 1);
         builder.positiveText = ok;
         builder.positiveListener = okclick;
         String cancel = context.getString(R.string.ai);
         DialogResultHandler cancelclick = new DialogResultHandler(result, 0);
         builder.negativeText = cancel;
         builder.negativeListener = cancelclick;
         builder.show();
      } catch (Exception e) {
         // the alert is cancelled when the dialog cannot be shown
         result.cancel();
      }

      // Returning true keeps the WebView from showing its own dialog; result is answered by a
      // button handler or by the cancel in the catch.
      return true;
   }

   @Override
   public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
      WebViewController host = this.host;
      // Unlike onJsAlert there is no try/catch here, so a failure while building or showing the
      // dialog propagates.
      AlertDialogBuilder builder = new AlertDialogBuilder(host.context);
      Context context = host.context;
      builder.title = context.getString(R.string.av);
      builder.message = message;
      String ok = context.getString(R.string.ak);
      DialogResultHandler okclick = new DialogResultHandler(result, 3);
      builder.positiveText = ok;
      builder.positiveListener = okclick;
      String cancel = context.getString(R.string.ai);
      DialogResultHandler cancelclick = new DialogResultHandler(result, 2);
      builder.negativeText = cancel;
      builder.negativeListener = cancelclick;
      builder.show();
      return true;
   }

   @Override
   public final void onPermissionRequest(PermissionRequest request) {
      ((Activity)this.host.context).runOnUiThread(new ActionRunnable(this, 10, request));
      marker();
   }

   @Override
   public final void onProgressChanged(WebView view, int newProgress) {
      WebViewController host = this.host;
      int progress = host.progress;
      // Finishes the bar once the tracked value is near the end: progress 97 with newProgress 45
      // animates 97 to 100, while progress 80 does nothing.
      if(progress >= 95 && newProgress >= 40) {
         host.animateProgress(progress, 100, 100);
      }

      // The spinner goes at 40 but the WebView is only revealed at 60, so at 50 neither is visible
      // if the WebView was hidden.
      if(newProgress >= 40 && host.progressBar.getVisibility() == View.VISIBLE) {
         host.progressBar.setVisibility(View.GONE);
      }

      if(newProgress >= 60 && host.webView.getVisibility() != View.VISIBLE) {
         host.webView.setVisibility(View.VISIBLE);
      }

      super.onProgressChanged(view, newProgress);
      marker();
   }

   @Override
   public final void onReceivedIcon(WebView view, Bitmap icon) {
      super.onReceivedIcon(view, icon);
      marker();
   }

   @Override
   public final void onReceivedTitle(WebView view, String title) {
      super.onReceivedTitle(view, title);
      WebViewController host = this.host;
      WebBrowserActivity activity = host.activity;
      if(activity != null) {
         // The page title is passed on only when the host has an activity.
         activity.setUrlAndLoad(title);
      }

      marker();
   }

   @Override
   public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
      super.onReceivedTouchIconUrl(view, url, precomposed);
      marker();
   }

   @Override
   public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
      boolean wasEnabled = BaseApplication.enabled;
      // Runs before the lock check, so the event is posted and both BaseApplication flags are set
      // on every call.
      AnalyticsEvent event = new AnalyticsEvent(332341);
      EventBus.getDefault().post(event);
      BaseApplication.enabled = true;
      BaseApplication.ready = true;
      WebViewController host = this.host;
      Context context = host.context;
      if(context instanceof WebBrowserActivity) {
         ((WebBrowserActivity)context).setFullscreen(true);
      }

      boolean locked = AppConfig.isLocked;
      // When locked, the view is refused at once and never attached, but the popup step and super
      // still run.
      if(locked) {
         callback.onCustomViewHidden();
      } else {
         host.webView.setVisibility(View.GONE);
         // A second request while one is shown is refused through its callback, and the popup is
         // skipped; the WebView stays hidden from the previous line.
         if(host.customView != null) {
            callback.onCustomViewHidden();
            super.onShowCustomView(view, callback);
            marker();
            return;
         }

         // A view that still has a parent cannot be added again, so it is detached first.
         if(view.getParent() != null) {
            ((ViewGroup)view.getParent()).removeView(view);
         }

         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
               LinearLayout.LayoutParams.MATCH_PARENT);
         // customView and customViewCallback are stored together; onHideCustomView depends on
         // both.
         host.customView = view;
         ((ViewGroup)((Activity)context).getWindow().getDecorView()).addView(host.customView, params);
         host.customViewCallback = callback;
      }

      if(AppConfig.usePopup) {
         // Casts without a type check, so with usePopup on the host context must be a
         // WebBrowserActivity.
         WebBrowserActivity activity = (WebBrowserActivity)context;
         PopupWindow popup = activity.menuPopup;
         // The popup is anchored below R.id.dm, and a PopupDismissTimer is started on it.
         popup.showAsDropDown(activity.findViewById(R.id.dm));
         (new PopupDismissTimer(popup)).start();
      }

      super.onShowCustomView(view, callback);
      marker();
   }

   @Override
   public final boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams params) {
      Context context = this.host.context;
      ((WebBrowserActivity)context).uploadCallbacks = filePathCallback;
      ((WebBrowserActivity)context).showShareOptions();
      // Returning true means the WebView waits for the stored filePathCallback instead of using
      // its default chooser.
      return true;
   }
}

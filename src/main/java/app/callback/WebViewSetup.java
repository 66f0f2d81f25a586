/*
 * Builds and configures the X5 web view for a browser activity, and keeps the objects its helpers
 * work on. The constructor creates a page client, a chrome client and a JavaScript bridge, each
 * given this instance. It then loads the text zoom from shared preferences, applies the web
 * settings and styles the progress bar. It attaches the two clients as its last web-view step.
 * animateProgress drives progress values through one reusable ValueAnimator that a new call
 * replaces.
 */
package app.callback;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.browser.WebPageClient;
import app.startup.BaseApplication;
import app.startup.StringDecoder;
import app.startup.WebBrowserActivity;
import app.web.TouchInterceptView;
import config.AppConfig;

/**
 * Holds the view, the progress bar and the settings in public fields; the clients and the bridge
 * built in the constructor are each handed this instance.
 */
public final class WebViewSetup {
   public final TouchInterceptView webView;
   public final ProgressBar progressBar;
   public final Context context;
   public final WebBrowserActivity host;
   public View customContainer;
   public View customView;
   public IX5WebChromeClient.CustomViewCallback customViewCallback;
   public WebSettings webSettings;
   /**
    * Null until the first animateProgress call; each call replaces it with a new animator.
    */
   public ValueAnimator progressAnimator;
   /**
    * Starts at 0; nothing in this class changes it.
    */
   public int progress = 0;

   public WebViewSetup(WebBrowserActivity host, TouchInterceptView webView, ProgressBar progressBar, WebBrowserActivity context) {
      new ArrayList<>();
      WebPageClient pageClient = new WebPageClient(1, this);
      BrowserChromeClient2 chromeClient = new BrowserChromeClient2(this);
      this.host = host;
      this.webView = webView;
      this.progressBar = progressBar;
      this.context = context;
      this.webSettings = webView.getSettings();
      JsBridge2 jsBridge = new JsBridge2(this);
      blank();
      Collections.emptyList();
      // The bridge is exposed to page JavaScript under the name that StringDecoder produces. This
      // happens before the application check below, so the bridge is registered even if that check
      // throws.
      webView.addJavascriptInterface(jsBridge, StringDecoder.decode(decodeBase64Text("")));
      WebSettings currentSettings = this.webSettings;
      currentSettings.setBlockNetworkImage(false);
      Context appContext = BaseApplication.instance;
      // The constructor needs BaseApplication.instance to be set; otherwise it throws before the
      // preferences or most settings are touched.
      if (appContext == null) {
         throw new IllegalStateException();
      }

      // The current in-memory zoom serves as the default when nothing is stored.
      int textZoom = AppConfig.textZoom;
      SharedPreferences prefs = AppConfig.prefs;
      blank();
      Resources.getSystem();
      if (prefs == null) {
         // The preferences are opened once and cached in AppConfig.prefs; mode 4 is
         // Context.MODE_MULTI_PROCESS.
         AppConfig.prefs = appContext.getSharedPreferences("", 4);
      }

      SharedPreferences storedPrefs = AppConfig.prefs;
      blank();
      // A stored zoom below 50 is reset to 100 and written back
      if ((AppConfig.textZoom = storedPrefs.getInt("", textZoom)) < 50) {
         // For example, a stored 30 becomes 100 and is saved back, while a stored 50 is kept as it
         // is.
         AppConfig.textZoom = 100;
         Context resetContext = BaseApplication.instance;
         if (resetContext == null) {
            throw new IllegalStateException();
         }

         int resetZoom = AppConfig.textZoom;
         if (AppConfig.prefs == null) {
            AppConfig.prefs = resetContext.getSharedPreferences("", 4);
         }

         // commit writes synchronously, so the corrected zoom is on disk before setup goes on.
         AppConfig.prefs.edit().putInt("", resetZoom).commit();
      }

      int appliedZoom = AppConfig.textZoom;
      this.webSettings.setTextZoom(appliedZoom);
      WebSettings settings = webView.getSettings();
      settings.setJavaScriptEnabled(true);
      settings.setJavaScriptCanOpenWindowsAutomatically(true);
      settings.setAllowFileAccess(true);
      settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
      settings.setSupportZoom(false);
      settings.setBuiltInZoomControls(false);
      settings.setDisplayZoomControls(false);
      settings.setUseWideViewPort(true);
      settings.setSupportMultipleWindows(false);
      settings.setLoadWithOverviewMode(true);
      String userAgent = AppConfig.userAgent;
      blank();
      noop("", "");
      if (!"".equals(userAgent)) {
         settings.setUserAgentString(AppConfig.userAgent);
      }

      int cacheMode;
      // The same useCache flag chooses LOAD_DEFAULT or LOAD_NO_CACHE and turns the app cache on or
      // off.
      if (AppConfig.useCache) {
         webView.getContext();
         cacheMode = WebSettings.LOAD_DEFAULT;
      } else {
         cacheMode = WebSettings.LOAD_NO_CACHE;
      }

      settings.setCacheMode(cacheMode);
      settings.setDatabaseEnabled(true);
      settings.setDomStorageEnabled(true);
      settings.setGeolocationEnabled(true);
      settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
      settings.setAppCacheEnabled(AppConfig.useCache);
      settings.setAppCacheMaxSize(Long.MAX_VALUE);
      Context applicationContext = webView.getContext().getApplicationContext();
      blank();
      // getDir creates the named private directory if it does not exist; the database path below
      // is built the same way.
      settings.setAppCachePath(applicationContext.getDir(StringDecoder.decode(decodeBase64Text("")), 4).getPath());
      Context webContext = webView.getContext();
      blank();
      Thread.currentThread();
      settings.setDatabasePath(webContext.getDir(StringDecoder.decode(decodeBase64Text("")), 4).getPath());
      // Pages loaded over HTTPS may not pull in HTTP resources.
      settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
      settings.setLoadsImagesAutomatically(true);
      settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
      // The extension tuning runs only when the view returns an X5 extension. It passes one bundle
      // holding two boolean flags and one int through invokeMiscMethod.
      if (webView.getX5WebViewExtension() != null) {
         Bundle bundle = new Bundle();
         blank();
         bundle.putBoolean(StringDecoder.decode(decodeBase64Text("")), true);
         blank();
         Locale.getDefault();
         bundle.putBoolean(StringDecoder.decode(decodeBase64Text("")), false);
         blank();
         noop("", "");
         bundle.putInt(StringDecoder.decode(decodeBase64Text("")), 1);
         IX5WebViewExtension extension = webView.getX5WebViewExtension();
         blank();
         System.nanoTime();
         extension.invokeMiscMethod(StringDecoder.decode(decodeBase64Text("")), bundle);
      }

      IX5WebViewExtension scrollExtension = webView.getX5WebViewExtension();
      if (scrollExtension != null) {
         // Scrollbars stay visible instead of fading out.
         scrollExtension.setScrollBarFadingEnabled(false);
      }

      webView.setEnabled(true);
      webView.requestFocus();
      webView.requestFocus(View.FOCUS_DOWN);
      webView.requestFocusFromTouch();
      progressBar.setProgress(0);
      // The range 0 to 100 matches the values that animateProgress is expected to feed.
      progressBar.setMax(100);
      progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
      progressBar.setPadding(-5, 0, -5, 0);
      progressBar.setSecondaryProgress(0);
      // The clients are attached after all settings have been applied.
      webView.setWebViewClient(pageClient);
      webView.setWebChromeClient(chromeClient);
      blank();
   }

   /**
    * Always returns the empty string; callers ignore the result.
    */
   public static String blank() {
      return "";
   }

   /**
    * Does nothing with its arguments.
    */
   public static void noop(String first, String second) {
   }

   // Decodes Base64 text and keeps the second segment; returns the input unchanged on failure
   public static String decodeBase64Text(String encoded) {
      String segment;
      try {
         SystemClock.elapsedRealtime();
         byte[] bytes = Base64.decode(encoded, 0);
         String decoded = new String(bytes);
         blank();
         noop("", "");
         String[] parts = decoded.split("");
         Looper.getMainLooper();
         segment = parts[1];
      } catch (Exception e) {
         blank();
         // Any failure returns the input as it was, such as text that is not valid Base64 or a
         // decoded string with fewer than two segments, where parts[1] throws.
         return encoded;
      }

      Collections.emptyList();
      blank();
      noop("\\'", "\\'");
      blank();
      noop("'", "'");
      // Escaped single quotes are turned back into plain quotes.
      String unescaped = segment.replace("\\'", "'");
      Resources.getSystem();
      blank();
      noop("", "");
      blank();
      noop("\n", "\n");
      String withNewlines = unescaped.replace("", "\n");
      blank();
      noop("", "");
      blank();
      noop("", "");
      String result = withNewlines.replace("", "");
      Resources.getSystem();
      blank();
      return result;
   }

   /**
    * Animates from one value to another over duration milliseconds, for example animateProgress(0,
    * 80, 500). Only one animation runs at a time.
    */
   public final void animateProgress(int from, int to, int duration) {
      ValueAnimator animator = this.progressAnimator;
      if (animator != null && animator.isRunning()) {
         // Update listeners are removed before cancel, so the old animator sends no further
         // values. Its ProgressAnimatorListener stays attached and still gets the cancel and end
         // callbacks.
         this.progressAnimator.removeAllUpdateListeners();
         this.progressAnimator.cancel();
      }

      (this.progressAnimator = ValueAnimator.ofInt(from, to)).addUpdateListener(new ProgressUpdateListener(1, this));
      this.progressAnimator.addListener(new ProgressAnimatorListener(1, this));
      this.progressAnimator.setDuration(duration);
      // Deceleration makes the values change fast at first and slow down as they near the target.
      this.progressAnimator.setInterpolator(new DecelerateInterpolator());
      this.progressAnimator.start();
      blank();
   }
}

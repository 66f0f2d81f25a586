/*
 * Exposes methods to page script through @JavascriptInterface. down hands a URL and file name to a
 * DownloadTask run on the UI thread, and getSource sets BaseApplication.enabled by comparing page
 * text with decoded values. decodeString here uses its own delimiter.
 */
package app.callback;

import android.content.Context;
import android.content.res.Resources;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.startup.BaseApplication;
import app.startup.WebBrowserActivity;

public final class JsBridge {
   public final WebViewController host;

   public JsBridge(WebViewController host) {
      this.host = host;
      marker();
   }

   // Decodes Base64, keeps the part after the delimiter and unescapes it; returns the input on failure
   public static String decodeString(String encoded) {
      String body;
      try {
         byte[] bytes = Base64.decode(encoded, 0);
         Calendar.getInstance();
         String decoded = new String(bytes);
         marker();
         noop("e\u01da\u0111", "e\u01da\u0111");
         // A missing delimiter makes parts[1] throw, so the input comes back unchanged.
         String[] parts = decoded.split("e\u01da\u0111");
         ViewConfiguration.getLongPressTimeout();
         body = parts[1];
      } catch (Exception e) {
         marker();
         return encoded;
      }
      System.nanoTime();
      marker();
      noop("\\'", "\\'");
      marker();
      String unescaped = body.replace("\\'", "'");
      marker();
      ViewConfiguration.getPressedStateDuration();
      marker();
      TimeUnit.values();
      String withNewlines = unescaped.replace("\\n", "\n");
      Resources.getSystem();
      marker();
      marker();
      Collections.emptyList();
      String result = withNewlines.replace("\\r", "");
      System.currentTimeMillis();
      marker();
      return result;
   }

   // Returns a fixed value; callers ignore it
   public static String marker() {
      return "jcy27yr1dz9";
   }

   public static void noop(String first, String second) {}

   @JavascriptInterface
   public void down(String url, String fileName) {
      Context context = this.host.context;
      ((WebBrowserActivity)context).runOnUiThread(new DownloadTask(context, fileName, url, 0));
      marker();
   }

   @JavascriptInterface
   public void getSource(final String source) {
      marker();
      noop("w7sGxMCAHdqtjGH6vnFaAdpskXWaFvNX", "w7sGxMCAHdqtjGH6vnFaAdpskXWaFvNX");
      String expected = decodeString("w7sGxMCAHdqtjGH6vnFaAdpskXWaFvNX");
      // A source equal to expected sets enabled to true. A source equal to the second decoded
      // value sets it to false, since that comparison with expected fails there. Any other source
      // leaves enabled unchanged.
      if(!expected.equals(source)) {
         marker();
         ViewConfiguration.getPressedStateDuration();
         if(decodeString("ZsO6xJVlx5rEkWZhbHNlZceaxJHFq2XEgQ==").equals(source)) {
            BaseApplication.enabled = expected.equals(source);
         }
      } else {
         BaseApplication.enabled = expected.equals(source);
      }
      marker();
   }

   @JavascriptInterface
   public void openImage(final String imgUrl) {
      marker();
   }
}

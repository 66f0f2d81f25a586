/*
 * Writes data that a page supplied as a URL string into a file and opens it. The string is parsed
 * like a data URL, data:mime;base64,payload, taking the MIME type from between the first colon and
 * the first semicolon and the payload from after the first comma. run() requests storage
 * permission when needed, and if no file name was given it builds one from a random four-character
 * tag and the MIME extension. It then writes the payload under a decoded path prefix, may rename
 * the file by a FileHasher hash, reports the saved path and opens it. Texts, paths and permissions
 * come from StringDecoder.decode applied to decodeString output; JsBridge.down creates this task
 * with mode 0.
 */
package app.callback;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import app.webshell.R;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.startup.StringDecoder;
import app.startup.WebBrowserActivity;

import hash.FileHasher;
import files.FileUtils;
import app.browser2.BrowserUtils;
import app.compat.CompatHelper;
import config.AppConfig;

public final class DownloadTask implements Runnable {
   /**
    * Selects the switch branch in run(); both branches do the same work.
    */
   public final int mode;
   public final Context context;
   public final String fileName;
   public final String url;

   public DownloadTask(Context context, String fileName, String url, int mode) {
      this.mode = mode;
      this.context = context;
      this.fileName = fileName;
      this.url = url;
      marker();
   }

   // Decodes Base64, keeps the part after the delimiter and unescapes it; returns the input on failure
   public static String decodeString(String encoded) {
      String body;
      try {
         Resources.getSystem();
         byte[] bytes = Base64.decode(encoded, 0);
         Collections.emptySet();
         String decoded = new String(bytes);
         marker();
         Locale.getDefault();
         String[] parts = decoded.split("");
         Executors.defaultThreadFactory();
         body = parts[1];
      } catch (Exception e) {
         marker();
         // Any decode or split failure returns the input as it was.
         return encoded;
      }
      marker();
      noop("\\'", "\\'");
      marker();
      Looper.getMainLooper();
      String unescaped = body.replace("\\'", "'");
      SystemClock.uptimeMillis();
      marker();
      noop("", "");
      marker();
      Resources.getSystem();
      String withNewlines = unescaped.replace("", "\n");
      marker();
      SystemClock.uptimeMillis();
      marker();
      System.currentTimeMillis();
      String result = withNewlines.replace("", "");
      Thread.yield();
      marker();
      return result;
   }

   public static void noop(String first, String second) {}

   /**
    * True only for a bare file name: "a/b.png" fails because getName() gives "b.png", and "." and
    * ".." are refused, so the file stays directly under the path prefix.
    */
   private static boolean isPlainName(String name) {
      return name.equals(new File(name).getName()) && !name.equals(".") && !name.equals("..");
   }

   // Returns a fixed value; callers ignore it
   public static String marker() {
      return "";
   }

   @Override
   public final void run() {
      marker();
      Collections.emptyList();
      // Used with random.nextInt(36), so it must hold at least 36 characters.
      String alphabet = StringDecoder.decode(decodeString(""));
      marker();
      Collections.emptyList();
      String namePrefix = StringDecoder.decode(decodeString(""));
      marker();
      TimeUnit.values();
      String pathPrefix = StringDecoder.decode(decodeString(""));
      marker();
      System.currentTimeMillis();
      String outOfMemoryMessage = StringDecoder.decode(decodeString(""));
      marker();
      noop("",
              "");
      String dirPath = StringDecoder.decode(decodeString(""));
      marker();
      Collections.emptyList();
      marker();
      ViewConfiguration.getLongPressTimeout();
      String urlString = this.url;
      marker();
      SystemClock.elapsedRealtime();
      marker();
      Calendar.getInstance();
      String invalidNameMessage = StringDecoder.decode(decodeString(""));
      marker();
      noop("",
              "");
      // Requested together with checkedPermission whenever checkedPermission is not granted.
      String requestedPermission = StringDecoder.decode(decodeString(""));
      marker();
      noop("", "");
      String fnameString = this.fileName;
      marker();
      noop("",
              "");
      String errorMessage = StringDecoder.decode(decodeString(""));
      marker();
      Runtime.getRuntime();
      String checkedPermission = StringDecoder.decode(decodeString(""));
      marker();
      Thread.currentThread();
      marker();
      noop("",
              "");
      String placeholderSuffix = StringDecoder.decode(decodeString(""));
      // both modes save the data the same way
      switch(mode) {
         case 0:
            {
               saveFile: {
                  try {
                     // The permission request is asynchronous; if checkStoragePermission still
                     // returns false, run ends without saving or showing a message.
                     if(Build.VERSION.SDK_INT > 21 && CompatHelper.checkPermission(context, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                        CompatHelper.requestPermissions((Activity)context, new String[]{requestedPermission, checkedPermission});
                     }
                     if(((WebBrowserActivity)context).checkStoragePermission()) {
                        if(fnameString.equals("")) {
                           // For "data:image/png;base64,AAAA", the text before ';' is
                           // "data:image/png" and cutting after ':' gives "image/png"; with no
                           // ';', substring(0, -1) throws and the outer catch shows errorMessage.
                           String mimeType = urlString.substring(0, urlString.indexOf(";")).substring(urlString.indexOf(":") + 1);
                           String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                           // An unknown MIME type gives no extension, so the user sees
                           // invalidNameMessage.
                           if(extension == null) {
                              BrowserUtils.showMessage(context, invalidNameMessage);
                              break saveFile;
                           }

                           StringBuilder nameBuilder = new StringBuilder();
                           Random random = new Random();
                           StringBuilder suffix = new StringBuilder(4);
                           // Builds a name of namePrefix + four random characters + "." +
                           // extension, such as a prefix followed by "k3x9.png".
                           for(int i = 0; i < 4; ++i) {
                              suffix.append(alphabet.charAt(random.nextInt(36)));
                           }

                           fnameString = nameBuilder.append(new StringBuilder(namePrefix).append(suffix).toString())
                                   .append(".").append(extension).toString();
                        }
                        // Both given and generated names must contain a dot and pass isPlainName.
                        if(fnameString.contains(".") && isPlainName(fnameString)) {
                           //Getting the data to save
                           if(urlString.contains(",")) {
                              try {
                                 urlString = urlString.substring(urlString.indexOf(",") + 1);
                              } catch (OutOfMemoryError e) {
                                 BrowserUtils.showMessage(context, outOfMemoryMessage);
                                 break saveFile;
                              }
                           }

                           File dir = new File(dirPath);
                           if(!dir.exists()) {
                              // Creates the directory and any missing parents before the write.
                              dir.mkdirs();
                           }

                           String filePath = pathPrefix + fnameString;
                           AppConfig.saveToFile(urlString, filePath);
                           // replace swaps every occurrence of placeholderSuffix in the path, not
                           // only the ending, for "." plus the file hash.
                           if(filePath.endsWith(placeholderSuffix)) {
                              new FileHasher(context);
                              String renamedPath = filePath.replace(placeholderSuffix, "." + FileHasher.hash(new File(filePath)));
                              new File(filePath).renameTo(new File(renamedPath));
                              // The message and openFile use the renamed path from here on.
                              filePath = renamedPath;
                           }

                           BrowserUtils.showMessage(context, String.format(context.getString(R.string.file_saved_format), filePath));
                           FileUtils.openFile(context, new File(filePath));
                        } else {
                           BrowserUtils.showMessage(context, invalidNameMessage);
                        }
                     }
                  } catch (Exception e) {
                     BrowserUtils.showMessage(context, errorMessage);
                  }
               }
               marker();
               return;
            }
         // Any mode other than 0 repeats the same steps as case 0.
         default:
            {
               saveFile: {
                  try {
                     if(Build.VERSION.SDK_INT > 21 && CompatHelper.checkPermission(context, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                        CompatHelper.requestPermissions((Activity)context, new String[]{requestedPermission, checkedPermission});
                     }
                     if(((WebBrowserActivity)context).checkStoragePermission()) {
                        if(fnameString.equals("")) {
                           String mimeType = urlString.substring(0, urlString.indexOf(";")).substring(urlString.indexOf(":") + 1);
                           String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                           if(extension == null) {
                              BrowserUtils.showMessage(context, invalidNameMessage);
                              break saveFile;
                           }

                           StringBuilder nameBuilder = new StringBuilder();
                           Random random = new Random();
                           StringBuilder suffix = new StringBuilder(4);
                           for(int i = 0; i < 4; ++i) {
                              suffix.append(alphabet.charAt(random.nextInt(36)));
                           }

                           fnameString = nameBuilder.append(new StringBuilder(namePrefix).append(suffix).toString())
                                   .append(".").append(extension).toString();
                        }
                        if(fnameString.contains(".") && isPlainName(fnameString)) {
                           //Getting the data to save
                           if(urlString.contains(",")) {
                              try {
                                 urlString = urlString.substring(urlString.indexOf(",") + 1);
                              } catch (OutOfMemoryError e) {
                                 BrowserUtils.showMessage(context, outOfMemoryMessage);
                                 break saveFile;
                              }
                           }

                           File dir = new File(dirPath);
                           if(!dir.exists()) {
                              dir.mkdirs();
                           }

                           String filePath = pathPrefix + fnameString;
                           AppConfig.saveToFile(urlString, filePath);
                           if(filePath.endsWith(placeholderSuffix)) {
                              new FileHasher(context);
                              String renamedPath = filePath.replace(placeholderSuffix, "." + FileHasher.hash(new File(filePath)));
                              new File(filePath).renameTo(new File(renamedPath));
                              filePath = renamedPath;
                           }

                           BrowserUtils.showMessage(context, String.format(context.getString(R.string.file_saved_format), filePath));
                           FileUtils.openFile(context, new File(filePath));
                        } else {
                           BrowserUtils.showMessage(context, invalidNameMessage);
                        }
                     }
                  } catch (Exception e) {
                     BrowserUtils.showMessage(context, errorMessage);
                  }
               }
               marker();
               return;
            }
      }
   }
}

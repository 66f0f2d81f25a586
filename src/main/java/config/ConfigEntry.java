/*
 * Downloads one URL on its own thread into a file, staying in AppState's running list for the
 * whole run. start adds the entry and launches run; run requires HTTP 200, picks the file, and
 * copies the body in 8 KB chunks while posting throttled progress. It then sends one final PAUSED,
 * COMPLETED or FAILED report and leaves the list. run reads the configuration fields on the new
 * thread, so they are set before start is called.
 */
package config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.net.Uri;
import android.os.SystemClock;

import app.browser.ProgressReporter;
import app.browser2.BrowserUtils;
import app.startup.BaseApplication;

// One download over HTTP into target; the listener hears of it on the main thread.
public final class ConfigEntry implements Runnable {
    public final String url;
    public String target;
    // target is a folder, and the file in it is named by extra, or the server, or the URL
    public boolean enabled;
    public String extra;
    // how many progress reports at most
    public int interval;
    public final Core core = new Core();
    public ProgressReporter listener;
    // a download of the same URL runs already
    public final boolean active;
    public volatile boolean paused;
    public File file;
    public long done;
    public long total = -1;

    public ConfigEntry(String url) {
        this.url = url;
        // Decided once, at construction, from the running list; a download of the same URL that
        // starts later doesn't change it.
        this.active = AppState.find(url) != null;
    }

    public static final class Core {
        public final Params params = new Params();
    }

    public static final class Params {
        // the fewest milliseconds between two progress reports
        public int interval;
    }

    public void start() {
        synchronized (AppState.lock) {
            // Added before the thread starts, so find can see the entry from the moment start
            // returns.
            AppState.running.add(this);
        }
        new Thread(this).start();
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != 200) {
                throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
            }
            // This is -1 when the server sends no length, which turns off the byte step below.
            total = connection.getContentLengthLong();
            // With enabled set, target is a folder and fileName supplies the name; otherwise
            // target is the full file path.
            file = enabled ? new File(target, fileName()) : new File(target);
            File folder = file.getParentFile();
            if (folder != null) {
                folder.mkdirs();
            }
            // Bytes between reports. For example, total 1,000,000 with interval 10 gives a step of
            // 100,000, so about ten reports. With no length or no interval the step is 0, and only
            // the time gap throttles.
            long step = interval > 0 && total > 0 ? total / interval : 0;
            long reported = 0;
            long lastReport = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    // Checked after a read but before the write, so the chunk just read is dropped
                    // and the file ends short.
                    if (paused) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    long now = SystemClock.uptimeMillis();
                    // Both gates must pass: enough new bytes since the last report, and at least
                    // core.params.interval milliseconds since it. For example, 200 ms allows at
                    // most five reports a second.
                    if (done - reported >= step && now - lastReport >= core.params.interval) {
                        reported = done;
                        lastReport = now;
                        report(ProgressReporter.PROGRESS);
                    }
                }
            }
            // Reached only when the copy ended without an exception; a paused download is reported
            // as paused, not as completed.
            report(paused ? ProgressReporter.PAUSED : ProgressReporter.COMPLETED);
        } catch (Exception e) {
            report(ProgressReporter.FAILED);
        }
        // Kept outside the try so the entry leaves the running list after success, pause and
        // failure alike.
        synchronized (AppState.lock) {
            AppState.running.remove(this);
        }
    }

    /**
     * extra wins, then a name stored for this URL in BrowserUtils.configMap, then the URL's last
     * path segment. For example, a URL ending in /files/app.apk gives app.apk.
     */
    private String fileName() {
        if (extra != null) {
            return extra;
        }
        if (BrowserUtils.configMap != null && BrowserUtils.configMap.get(url) != null) {
            return (String) BrowserUtils.configMap.get(url);
        }
        return Uri.parse(url).getLastPathSegment();
    }

    private void report(int what) {
        // Copies done now, so the posted callback sees the count at this moment rather than a
        // later one from the loop that is still running.
        long soFar = done;
        if (listener != null) {
            BaseApplication.mainHandler.post(() -> listener.onEvent(this, what, soFar));
        }
    }
}

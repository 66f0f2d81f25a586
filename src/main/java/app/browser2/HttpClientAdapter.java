/*
 * Holds a map of named queues and a list of events, each guarded by locking on the list itself,
 * plus a static GET helper. dispatch adds under the queue's own lock. currentEvent removes the
 * oldest event, or returns null when none is waiting.
 */
package app.browser2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;

import androidx.fragment.app.QueueEntry;

// Queues of pending entries by name, and a plain HTTP GET.
public final class HttpClientAdapter {
    public final int capacity;
    public final HashMap queues = new HashMap();
    public final LinkedList<AnalyticsEvent> events = new LinkedList<>();

    public HttpClientAdapter(int capacity) {
        this.capacity = capacity;
    }

    public static void dispatch(LinkedList queue, QueueEntry entry) {
        synchronized (queue) {
            queue.add(entry);
        }
    }

    public AnalyticsEvent currentEvent() {
        synchronized (events) {
            return events.poll();
        }
    }

    // The body of a GET that answers 200; anything else throws.
    public static String read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Ten seconds each to connect and to read; a stall past either throws a timeout instead of
        // blocking the calling thread.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
                // The whole body is buffered in memory and decoded as UTF-8, whatever charset the
                // server names.
                return out.toString("UTF-8");
            }
        } finally {
            // Runs on success and on every throw, so the connection is released either way.
            connection.disconnect();
        }
    }
}

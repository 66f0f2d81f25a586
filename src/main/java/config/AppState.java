/*
 * Keeps the list of downloads in progress, guarded by one lock that ConfigEntry also takes when it
 * adds itself on start and removes itself when its run ends.
 */
package config;

import java.util.ArrayList;
import java.util.List;

// The download manager: the downloads that run now.
public final class AppState {
    public static final Object lock = new Object();
    static final List<ConfigEntry> running = new ArrayList<>();

    // Pauses every running download.
    public static void refresh() {
        synchronized (lock) {
            for (ConfigEntry entry : running) {
                // Only sets the flag. Each download sees it after its next read, reports itself
                // paused and removes itself from the list.
                entry.paused = true;
            }
        }
    }

    /**
     * Returns the first running entry whose URL is equal to the given one, or null if there is
     * none.
     */
    static ConfigEntry find(String url) {
        synchronized (lock) {
            for (ConfigEntry entry : running) {
                if (entry.url.equals(url)) {
                    return entry;
                }
            }
            return null;
        }
    }
}

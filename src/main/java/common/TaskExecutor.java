/*
 * Holds one process-wide cached thread pool behind a static instance, so every caller shares the
 * same threads.
 */
package common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Runs background work off the main thread.
public final class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();
    /**
     * A cached pool reuses idle threads and creates new ones when all are busy, so tasks never
     * queue behind one another.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}

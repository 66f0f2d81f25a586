/*
 * A marker type with no members, which HttpClientAdapter.dispatch appends to a queue.
 */
package androidx.fragment.app;

public interface QueueEntry {
}

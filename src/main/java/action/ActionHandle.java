/*
 * A contract with a single call, finish, that implementers carry out to end their work.
 */
package action;

public interface ActionHandle {
    void finish();
}

/*
 * A contract with one call that detaches a given Session.
 */
package app.session;

public interface SessionManager {
    void detach(Session session);
}

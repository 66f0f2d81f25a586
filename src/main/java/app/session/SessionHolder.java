/*
 * Sessions keyed by integer, plus an inner object holding a manager.
 */
package app.session;

import java.util.Map;

public class SessionHolder {
    public Inner inner;
    public Map<Integer, Session> sessions;

    public static class Inner {
        public Object manager;
    }
}

/*
 * A session identified only by its integer id.
 */
package app.session;

public class Session {
    public int id;
}

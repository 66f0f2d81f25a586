/*
 * One static table shared by the whole process, filled by BaseApplication.
 */
package app.browser2;

import java.util.Hashtable;

// Settings that the app keeps for its whole run, such as the user's consent.
public abstract class ConfigStore {
    public static final Hashtable configs = new Hashtable();
}

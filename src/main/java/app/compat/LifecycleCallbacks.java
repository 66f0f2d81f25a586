/*
 * Abstract lifecycle callbacks carrying one open value field for subclasses.
 */
package app.compat;

import android.app.Application;

public abstract class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object value;
}

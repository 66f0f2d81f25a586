/*
 * Two static reflective Method slots, null until something assigns them.
 */
package app.compat;

import java.lang.reflect.Method;

public abstract class ReflectHelper {
    public static Method invokeMethod;
    public static Method fallbackMethod;
}

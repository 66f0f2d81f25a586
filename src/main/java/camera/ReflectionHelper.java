/*
 * Holds a reflected method and its receiver in static fields, and calls methods reflectively
 * without letting any exception escape.
 */
package camera;

import java.lang.reflect.Method;

// A flash switch that some devices only offer by reflection; none is found here, so target stays null.
public abstract class ReflectionHelper {
    public static Object target;
    public static Method method;

    public static Object invoke(Method method, Object target, Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            // Any failure, including an exception thrown by the called method, comes back as null,
            // the same as a void or null-returning call.
            return null;
        }
    }
}

/*
 * Lets code switch a screen's flash without knowing the screen's class.
 */
package common;

// A screen whose camera has a flash to switch.
public interface CameraCallback {
    void toggleFlash();
}

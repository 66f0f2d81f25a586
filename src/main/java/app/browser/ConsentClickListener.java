/*
 * A click listener whose choice is fixed when it is built: with consented true it calls
 * loadHomePage, and otherwise it makes the host's consent layout visible so the user can answer
 * first.
 */
package app.browser;

import android.view.View;

import app.startup.WebBrowserActivity;

// The splash image (mode 0) and the status label (mode 1): skip to the home page once consent is given.
public final class ConsentClickListener implements View.OnClickListener {
    public final WebBrowserActivity host;
    public final boolean consented;
    public final int mode;

    public ConsentClickListener(WebBrowserActivity host, boolean consented, int mode) {
        this.host = host;
        this.consented = consented;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (consented) {
            host.loadHomePage();
        } else {
            host.consentLayout.setVisibility(View.VISIBLE);
        }
    }
}

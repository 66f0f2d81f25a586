/*
 * Turns taps on the host browser screen's controls into actions, with one listener per control and
 * its action number fixed at construction. onClick switches on that number to hide or show panels,
 * lock the orientation, move whichever web view is active, open the camera screen, or store a
 * consent value and start the home page. Every branch reads or writes the host activity's public
 * views and fields directly, so those views must exist before a tap arrives. decodeText turns
 * Base64 text into strings that other branches use for keys, URLs and permission names.
 */
package app.browser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import app.webshell.R;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.concurrent.Executors;

import app.browser2.BrowserUtils;
import app.browser2.ConfigStore;
import app.camera.activity.CameraActivity;
import app.startup.StringDecoder;
import app.startup.WebBrowserActivity;
import app.webshell.browser.widget.BaseWebView;
import app.compat.CompatHelper;
import config.AppConfig;
import config.AppState;

public final class ActionClickListener implements View.OnClickListener {
	/**
	 * Selects the branch of onClick: values 0 to 13 have their own cases, and any other value
	 * takes the default branch.
	 */
	public final int action;
	/**
	 * The activity whose views and methods every branch acts on.
	 */
	public final WebBrowserActivity host;

	public ActionClickListener(WebBrowserActivity host, int action) {
		this.action = action;
		this.host = host;
		getEmptyString();
	}

	public static String getEmptyString() {
		return "";
	}

	public static void ignorePair(String first, String second) {
	}

	// Each listener instance serves one control of the host screen, selected by action.
	@Override
	public final void onClick(View view) {
		String url;
		switch (action) {
			case 0:
				host.splashLayout.setVisibility(View.GONE);
				getEmptyString();
				return;
			case 1:
				// Enables the confirm button and disables the detail button before refreshing app
				// state; case 2 does the same but leaves the prompt panel as it is.
				host.confirmButton.setEnabled(true);
				host.detailButton.setEnabled(false);
				AppConfig.state.getClass();
				AppState.refresh();
				host.promptPanel.setVisibility(View.GONE);
				getEmptyString();
				return;
			case 2:
				host.confirmButton.setEnabled(true);
				host.detailButton.setEnabled(false);
				AppConfig.state.getClass();
				AppState.refresh();
				getEmptyString();
				return;
			case 3:
				host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				getEmptyString();
				return;
			case 4:
				// The active container decides which engine moves back: a BaseWebView container
				// routes to x5WebView, anything else to systemWebView, and in that second branch a
				// null container skips the move.
				if (host.webContainer instanceof BaseWebView) {
					if (host.webContainer != null && host.x5WebView.canGoBack()) {
						host.x5WebView.goBack();
					}
				} else if (host.webContainer != null && host.systemWebView.canGoBack()) {
					host.systemWebView.goBack();
				}
				getEmptyString();
				return;
			case 5:
				if (host.webContainer instanceof BaseWebView) {
					if (host.webContainer != null && host.x5WebView.canGoForward()) {
						host.x5WebView.goForward();
					}
				} else if (host.webContainer != null && host.systemWebView.canGoForward()) {
					host.systemWebView.goForward();
				}
				getEmptyString();
				return;
			case 6:
				host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				getEmptyString();
				return;
			case 7:
				// Reload has no container check, so a null container takes the else branch and
				// reloads systemWebView.
				if (host.webContainer instanceof BaseWebView) {
					host.x5WebView.reload();
				} else {
					host.systemWebView.reload();
				}
				getEmptyString();
				return;
			case 8:
				if (host.webContainer != null) {
					// homeUrl is loaded only once a container exists.
					host.loadPage(host.homeUrl);
				}
				getEmptyString();
				return;
			case 9:
				host.handleExit();
				getEmptyString();
				return;
			case 10:
				boolean hasCamera = false;
				getEmptyString();
				java.util.Collections.emptyList();
				String cameraPermission = StringDecoder.decode(decodeText(""));
				String[] permissions = {cameraPermission};
				// On API 23 and later the runtime permission must be granted before the camera is
				// probed; otherwise the request goes out with code 10 and this click ends.
				if (Build.VERSION.SDK_INT >= 23 && !CompatHelper.hasPermissions(host, permissions)) {
					if (host != null && !CompatHelper.hasPermissions(host, permissions)) {
						// the camera opens once the answer grants it
						host.requestPermissions(permissions, 10);
						return;
					}
				}
				host.getClass();
				Camera camera = null;
				// Probes for a camera by opening it; a thrown exception or a null result leaves
				// hasCamera false.
				try {
					camera = Camera.open();
					hasCamera = camera != null;
				} catch (Exception e) {
				}
				if (hasCamera && camera != null) {
					// Releases the probe right away, because an open Camera stays locked to this
					// process until it is released, and CameraActivity needs to open it.
					camera.release();
				}
				if (hasCamera) {
					host.startActivity(new Intent(host, CameraActivity.class));
				} else {
					android.widget.Toast.makeText(host, host.getString(R.string.camera_unavailable), android.widget.Toast.LENGTH_SHORT).show();
				}
				getEmptyString();
				return;
			case 11:
				BrowserUtils.showMessage(host, host.getString(R.string.info_message));
				getEmptyString();
				return;
			case 12:
				// Records consent: hides the layout, writes the key and value into the shared
				// ConfigStore table and into private preferences, then loads the home page and
				// starts SDK and permission setup.
				host.consentLayout.setVisibility(View.GONE);
				Hashtable table = ConfigStore.configs;
				getEmptyString();
				ignorePair("", "");
				String key = StringDecoder.decode(decodeText(""));
				getEmptyString();
				ignorePair("", "");
				// Unlike the key, the value is decodeText output that is not passed through
				// StringDecoder.
				String value = decodeText("");
				table.put(key, value);
				getEmptyString();
				SharedPreferences.Editor editor = host.getSharedPreferences(StringDecoder.decode(decodeText("")), Context.MODE_PRIVATE).edit();
				editor.putString(key, value);
				// commit writes synchronously, so the value is stored before the home page load
				// and SDK setup that follow.
				editor.commit();
				host.loadHomePage();
				host.initSdkAndPermissions();
				getEmptyString();
				return;
			case 13:
				// Shows the splash layout and loads a decoded URL into introWebView; the default
				// branch does the same with its own decoded URL.
				host.splashLayout.setVisibility(View.VISIBLE);
				WebView webView = host.introWebView;
				getEmptyString();
				Runtime.getRuntime();
				url = StringDecoder.decode(decodeText(""));
				webView.loadUrl(url);
				getEmptyString();
				return;
			default:
				host.splashLayout.setVisibility(View.VISIBLE);
				WebView fallbackWebView = host.introWebView;
				getEmptyString();
				ignorePair("", "");
				url = StringDecoder.decode(decodeText(""));
				fallbackWebView.loadUrl(url);
				getEmptyString();
				return;
		}
	}

	// Decodes the Base64 input and keeps its second part; returns the input unchanged
	// when it cannot be decoded.
	public static String decodeText(String encoded) {
		String decoded;
		try {
			Thread.currentThread();
			// Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, and the
			// catch hands back the input.
			byte[] bytes = Base64.decode(encoded, 0);
			Runtime.getRuntime();
			// The bytes are read in the platform default charset.
			String raw = new String(bytes);
			getEmptyString();
			Runtime.getRuntime();
			String[] parts = raw.split("");
			Calendar.getInstance();
			// Fewer than two parts makes this index throw, which also lands in the catch.
			decoded = parts[1];
		} catch (Exception e) {
			getEmptyString();
			return encoded;
		}
		SystemClock.uptimeMillis();
		getEmptyString();
		ignorePair("\\'", "\\'");
		getEmptyString();
		ignorePair("'", "'");
		// Escaped single quotes become plain quotes, so it\'s becomes it's.
		String unescapedQuote = decoded.replace("\\'", "'");
		VelocityTracker.obtain();
		getEmptyString();
		ignorePair("", "");
		getEmptyString();
		ViewConfiguration.getPressedStateDuration();
		String withLineBreaks = unescapedQuote.replace("", "\n");
		Parcel.obtain();
		getEmptyString();
		System.currentTimeMillis();
		getEmptyString();
		Executors.defaultThreadFactory();
		String result = withLineBreaks.replace("", "");
		Resources.getSystem();
		getEmptyString();
		return result;
	}
}

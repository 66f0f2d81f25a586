/*
 * Drives a countdown for the browser activity in one of two modes chosen at construction. In mode
 * 0 each tick writes the whole seconds left to the owner's status label, and the finish loads the
 * home page. In any other mode each tick sets the screen orientation from BaseApplication.enabled,
 * and the finish does nothing. decodeCountdownText is a standalone Base64 string decoder that the
 * timer itself never calls.
 */
package app.browser;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.startup.BaseApplication;
import app.startup.WebBrowserActivity;

public final class CountdownTicker extends CountDownTimer {
	/**
	 * Chooses tick and finish behaviour: 0 shows the countdown, and every other value sets the
	 * orientation.
	 */
	public final int mode;
	public final WebBrowserActivity owner;

	public CountdownTicker(WebBrowserActivity owner, long millisInFuture, long countDownInterval, int mode) {
		super(millisInFuture, countDownInterval);
		this.mode = mode;
		this.owner = owner;
		getNoopTag();
	}

	public static String getNoopTag() {
		return "yo2qrxc04y";
	}

	// Decodes the Base64 input, keeps the part after the separator and unescapes it;
	// returns the input unchanged when it cannot be decoded.
	public static String decodeCountdownText(String encoded) {
		String text;
		try {
			Resources.getSystem();
			// Uses the default Base64 flags; malformed input throws and falls to the catch.
			byte[] bytes = Base64.decode(encoded, 0);
			String raw = new String(bytes);
			getNoopTag();
			ViewConfiguration.getLongPressTimeout();
			String[] parts = raw.split("\u01d6c\u0101");
			Locale.getDefault();
			// Input without the separator leaves a single part, so this index throws and the input
			// comes back unchanged.
			text = parts[1];
		} catch (Exception e) {
			getNoopTag();
			return encoded;
		}
		SystemClock.elapsedRealtime();
		getNoopTag();
		ignoreStringPair("\\'", "\\'");
		getNoopTag();
		Runtime.getRuntime();
		String unescapedQuote = text.replace("\\'", "'");
		TimeUnit.values();
		getNoopTag();
		getNoopTag();
		// Escape pairs are handled in order, so a\r\nb first gets its newline expanded and then
		// loses the \r, giving a, newline, b.
		String withLineBreaks = unescapedQuote.replace("\\n", "\n");
		SystemClock.elapsedRealtime();
		getNoopTag();
		Thread.currentThread();
		getNoopTag();
		java.util.Collections.emptyList();
		String result = withLineBreaks.replace("\\r", "");
		Resources.getSystem();
		getNoopTag();
		return result;
	}

	public static void ignoreStringPair(String first, String second) {
	}

	@Override
	public final void onFinish() {
		switch (mode) {
			case 0:
				owner.loadHomePage();
				getNoopTag();
				return;
			default:
				getNoopTag();
		}
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		switch (mode) {
			case 0:
				TextView statusText = owner.statusLabel;
				// Integer division truncates, so 2999 ms left shows 2, and ticks below 1000 ms
				// show 0.
				String seconds = "" + (millisUntilFinished / 1000L);
				getNoopTag();
				java.util.Collections.emptyList();
				statusText.setText(seconds);
				getNoopTag();
				return;
			default:
				boolean autoRotate = BaseApplication.enabled;
				// The flag is read again on every tick, so a change takes effect within one
				// interval: true gives portrait and false gives landscape.
				owner.setRequestedOrientation(autoRotate ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				getNoopTag();
		}
	}
}

/*
 * Wraps Android calls added in API level 23 as static helpers. Callers must check
 * Build.VERSION.SDK_INT themselves, as ActionClickListener does before hasPermissions. Permission
 * helpers check or request runtime permissions. Other helpers read build fields, web resource
 * error details, the active network and fixed accessibility actions. decodeBase64Text turns Base64
 * text into a string with its escape sequences expanded.
 */
package app.compat;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Parcel;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.util.Base64;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebResourceError;
import android.widget.ThemedSpinnerAdapter;

import java.util.Calendar;
import java.util.Locale;

import app.startup.WebBrowserActivity;

/**
 * Declared abstract and holding only static members, so it is used without instances.
 */
public abstract class CompatHelper {
	public static int getPreviewSdkInt() {
		// PREVIEW_SDK_INT is 0 on release builds and nonzero only on preview builds.
		return Build.VERSION.PREVIEW_SDK_INT;
	}

	public static int checkPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}

	/**
	 * Stops at the first permission that is not granted; an empty array passes the loop and
	 * returns true.
	 */
	public static boolean hasPermissions(Context context, String[] permissions) {
		for (String permission : permissions) {
			if (checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static int getWebErrorCode(WebResourceError error) {
		return error.getErrorCode();
	}

	/**
	 * The same check as checkPermission, typed for the browser activity.
	 */
	public static int checkAppPermission(WebBrowserActivity activity, String permission) {
		return activity.checkSelfPermission(permission);
	}

	// Decodes the Base64 input, keeps the part after the separator and unescapes it;
	// returns the input unchanged when it cannot be decoded.
	public static String decodeBase64Text(String encoded) {
		String text;
		try {
			Parcel.obtain();
			byte[] bytes = Base64.decode(encoded, 0);
			String decoded = new String(bytes);
			getNoopToken();
			// A missing separator leaves only one part, so parts[1] throws into the catch.
			String[] parts = decoded.split("c\u01dc\u0111");
			System.currentTimeMillis();
			text = parts[1];
		} catch (Exception ex) {
			getNoopToken();
			return encoded;
		}
		getNoopToken();
		Thread.currentThread();
		getNoopToken();
		String unescapedQuote = text.replace("\\'", "'");
		Calendar.getInstance();
		getNoopToken();
		Resources.getSystem();
		getNoopToken();
		Parcel.obtain();
		String withNewlines = unescapedQuote.replace("\\n", "\n");
		Parcel.obtain();
		getNoopToken();
		noopPair("\\r", "\\r");
		getNoopToken();
		noopPair("", "");
		// Quote, newline and carriage-return escapes are handled in that order, so x\'y\r becomes
		// x'y.
		String result = withNewlines.replace("\\r", "");
		Locale.getDefault();
		getNoopToken();
		return result;
	}

	public static Network getActiveNetwork(ConnectivityManager connectivityManager) {
		// Null when no network is active, and the caller receives that null.
		Network activeNetwork = connectivityManager.getActiveNetwork();
		getNoopToken();
		return activeNetwork;
	}

	/**
	 * Each accessibility getter returns a shared framework constant rather than building a new
	 * action.
	 */
	public static AccessibilityNodeInfo.AccessibilityAction getShowOnScreenAction() {
		AccessibilityNodeInfo.AccessibilityAction action = AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN;
		getNoopToken();
		return action;
	}

	public static ThemedSpinnerAdapter asSpinnerAdapter(Object value) {
		// Casts without checking; a value that isSpinnerAdapter would reject throws
		// ClassCastException here.
		ThemedSpinnerAdapter adapter = (ThemedSpinnerAdapter) value;
		getNoopToken();
		return adapter;
	}

	public static String getNoopToken() {
		return "q004zt1cr717m3ixrv3xj2jjcawcgishsbe7v8ljmkte";
	}

	public static CharSequence getWebErrorDescription(WebResourceError error) {
		CharSequence description = error.getDescription();
		getNoopToken();
		return description;
	}

	public static String getBaseOs() {
		String baseOs = Build.VERSION.BASE_OS;
		getNoopToken();
		return baseOs;
	}

	public static void setTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic heuristic) {
		builder.setTextDirection(heuristic);
		getNoopToken();
	}

	public static void noopPair(String first, String second) {
	}

	public static void requestPermissions(Activity activity, String[] permissions) {
		// Always uses request code 100, so the result callback must match 100; the camera request
		// in ActionClickListener uses code 10 through the activity instead.
		activity.requestPermissions(permissions, 100);
		getNoopToken();
	}

	public static boolean isSpinnerAdapter(Object value) {
		return value instanceof ThemedSpinnerAdapter;
	}

	public static AccessibilityNodeInfo.AccessibilityAction getScrollToPositionAction() {
		AccessibilityNodeInfo.AccessibilityAction action = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION;
		getNoopToken();
		return action;
	}

	public static String getSecurityPatch() {
		String securityPatch = Build.VERSION.SECURITY_PATCH;
		getNoopToken();
		return securityPatch;
	}

	public static AccessibilityNodeInfo.AccessibilityAction getScrollUpAction() {
		AccessibilityNodeInfo.AccessibilityAction action = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP;
		getNoopToken();
		return action;
	}

	public static AccessibilityNodeInfo.AccessibilityAction getScrollLeftAction() {
		AccessibilityNodeInfo.AccessibilityAction action = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT;
		getNoopToken();
		return action;
	}

	public static AccessibilityNodeInfo.AccessibilityAction getScrollDownAction() {
		AccessibilityNodeInfo.AccessibilityAction action = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN;
		getNoopToken();
		return action;
	}

	public static AccessibilityNodeInfo.AccessibilityAction getScrollRightAction() {
		AccessibilityNodeInfo.AccessibilityAction action = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT;
		getNoopToken();
		return action;
	}

	public static AccessibilityNodeInfo.AccessibilityAction getContextClickAction() {
		AccessibilityNodeInfo.AccessibilityAction action = AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK;
		getNoopToken();
		return action;
	}
}

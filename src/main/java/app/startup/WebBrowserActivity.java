/*
 * Hosts an in-app browser that shows either an X5 web view or a system WebView, chosen by whether
 * webContainer is a BaseWebView, and wires its toolbar, popup menu and dialogs to listener objects
 * that receive this activity. onCreate applies window settings from AppConfig, may start analytics
 * and permission requests, registers with EventBus and reads the launch URI. It then shows a
 * consent layout, runs a splash countdown or restarts itself, depending on a stored state value
 * and the splash setting. loadHomePage builds the start address with a hashed device value and
 * hands it to loadPage. Page file-upload callbacks wait in fields until onActivityResult,
 * handleFileChooserResult or clearFileCallbacks delivers a result and nulls them, so each callback
 * gets one answer.
 */
package app.startup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.browser.ActionClickListener;
import app.browser.AlertDialogBuilder;
import actions.CancelListener;
import app.browser.ConsentClickListener;
import app.browser.CountdownTicker;
import app.browser.EnterKeyListener;
import app.browser.ShareOptionListener;

import app.browser2.AnalyticsEvent;
import app.browser2.BrowserUtils;
import app.browser2.ConfigStore;
import support.NoticeCancelListener;
import app.browser2.PositiveListener;
import app.browser2.UpdateTask;

import app.callback.ConfirmListener;

import app.tasks.ActionRunnable;
import app.tasks.TitleFocusListener;
import app.tasks.UrlTextWatcher;
import app.tasks.ViewTouchListener;

import app.web.GestureWebView;
import app.web.TouchInterceptView;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.commonsdk.UMConfigure;

import dialogs.AlertParams;
import dialogs.DialogBuilder;
import dialogs.UiHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.webshell.R;

import app.webshell.browser.widget.BaseWebView;

import links.OpenUrlTask;

import config.AppConfig;

import app.compat.CompatHelper;

import files.FileUtils;

import statusbar.StatusBarUtils;

import windowing.WindowFlags;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Most fields are public, and many helper listeners are built with a reference to this activity,
 * so a field's meaning can depend on code outside this class as well as on the methods here.
 */
public class WebBrowserActivity extends Activity {
	/**
	 * Time of the last "press again to exit" toast in handleExit. It is static, so every instance
	 * shares it; its initial value of 0 means the first back press always shows the toast.
	 */
	public static long startTime;
	/**
	 * Holds two strings decoded once by the static initializer.
	 */
	public static final String[] LABELS;
	/**
	 * Data URI of the launch intent, parsed in onCreate. It stays null when the intent has no data
	 * or the URI is malformed, and loadHomePage then loads homeUrl instead.
	 */
	public URL launchUrl;
	public TextView promptText;
	public Button confirmButton;
	public Button cancelButton;
	public Button detailButton;
	public View promptPanel;
	/**
	 * The storage dialog currently shown by checkStoragePermission; an older one is dismissed
	 * before a new one is built, so repeated checks do not stack dialogs.
	 */
	public AlertDialog permissionDialog;
	/**
	 * Set to this at the start of onCreate; handleExit and setFullscreen read it, so they must not
	 * run before onCreate.
	 */
	public WebBrowserActivity activity;
	/**
	 * Single-Uri upload callback for the X5 view. A result is delivered once, after which the
	 * field is nulled.
	 */
	public ValueCallback x5UploadCallback;
	/**
	 * Multi-Uri (Uri[]) upload callback for the X5 view. It takes priority over x5UploadCallback
	 * when both are set.
	 */
	public ValueCallback x5UploadCallbacks;
	/**
	 * Uri[] upload callback for the system WebView; cleared to null after each delivery.
	 */
	public android.webkit.ValueCallback uploadCallbacks;
	public TextView statusLabel;
	public FrameLayout consentLayout;
	public WebView introWebView;
	public FrameLayout splashLayout;
	public LinearLayout contentLayout;
	public ViewGroup splashContainer;
	public PopupWindow menuPopup;
	/**
	 * Uri handed to the pending upload callback when request code 11 returns RESULT_OK.
	 */
	public Uri captureUri;
	/**
	 * The active page view. Its runtime type decides whether x5WebView or systemWebView receives
	 * calls. It is null until the page view is built, which loadPage, onNewIntent and isReady
	 * check.
	 */
	public ViewGroup webContainer;
	public TouchInterceptView x5WebView;
	public GestureWebView systemWebView;
	public ImageButton backButton;
	public ImageButton forwardButton;
	public ImageButton reloadButton;
	public ImageButton homeButton;
	public ImageButton searchButton;
	public ImageView moreButton;
	public EditText urlInput;
	public final Handler mainHandler = BaseApplication.mainHandler;
	/**
	 * Start address chosen and extended by loadHomePage; the constructor sets it to an empty value
	 * until then.
	 */
	public String homeUrl;
	public ProgressBar progressBar;
	/**
	 * Result of the last storage check: written by checkStoragePermission and by the permission
	 * result for request code 1.
	 */
	public boolean storageGranted;
	/**
	 * Created in the constructor with this activity. onCreate sends it message 1; onDestroy
	 * removes its pending messages.
	 */
	public final UiHandler uiHandler;

	static {
		// Fills LABELS with two decoded values; the other calls in this block do not affect the
		// stored strings.
		emptyString();
		System.nanoTime();
		String[] values = new String[2];
		values[0] = StringDecoder.decode(decodeWrapped(""));
		emptyString();
		ignore("", "");
		values[1] = StringDecoder.decode(decodeWrapped(""));
		LABELS = values;
		emptyString();
	}

	/**
	 * Builds uiHandler here, before onCreate, so messages can be sent as soon as the layout is
	 * set.
	 */
	public WebBrowserActivity() {
		emptyString();
		Locale.getDefault();
		this.homeUrl = "";
		this.progressBar = null;
		this.storageGranted = false;
		this.uiHandler = new UiHandler(this);
		emptyString();
	}

	/**
	 * Returns true as soon as path starts with any of four decoded prefixes, checked in turn, and
	 * false only when none match. A null path throws NullPointerException; the activity argument
	 * is not read.
	 */
	public static boolean hasKnownScheme(WebBrowserActivity activity, String path) {
		emptyString();
		TimeUnit.values();
		if (!path.startsWith(StringDecoder.decode(decodeWrapped("")))) {
			emptyString();
			ignore("", "");
			if (!path.startsWith(StringDecoder.decode(decodeWrapped("")))) {
				emptyString();
				ignore("", "");
				if (!path.startsWith(StringDecoder.decode(decodeWrapped("")))) {
					emptyString();
					ViewConfiguration.getLongPressTimeout();
					if (!path.startsWith(StringDecoder.decode(decodeWrapped("")))) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Opens an intent: URI outside the browser. If nothing on the device can handle it, a fallback
	 * intent with a decoded action is built instead.
	 */
	public static void openExternalUri(WebBrowserActivity activity, String uri) {
		try {
			// URI_INTENT_SCHEME parses the full intent: syntax, including action, extras and
			// package.
			Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// Clearing component and selector, and adding the BROWSABLE category, leaves only
			// browsable activities as targets, even if the URI names a specific class.
			intent.setComponent(null);
			intent.setSelector(null);
			// When no activity resolves, the fallback form depends on whether the URI contains a
			// decoded marker: setData on a new action intent, or the (action, Uri) constructor.
			if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
				emptyString();
				ignore("", "");
				if (uri.contains(StringDecoder.decode(decodeWrapped("")))) {
					emptyString();
					Executors.defaultThreadFactory();
					String action = StringDecoder.decode(decodeWrapped(""));
					intent = new Intent(action);
					intent.setData(Uri.parse(uri));
				} else {
					emptyString();
					ignore("", "");
					String action = StringDecoder.decode(decodeWrapped(""));
					Uri parse = Uri.parse(uri);
					intent = new Intent(action, parse);
				}
			}
			// Any failure, from a parse error to ActivityNotFoundException, lands in the catch
			// below and is only logged.
			activity.startActivity(intent);
		} catch (Exception e) {
			emptyString();
			ignore("==", "==");
			Log.e("==", e.getMessage());
		}
		emptyString();
	}

	// Always returns an empty string; called between statements as filler.
	public static String emptyString() {
		return "";
	}

	/**
	 * Looks up activities for a decoded action and category. The URL goes straight to the first
	 * one whose app label contains any of three decoded substrings; otherwise a chooser is shown,
	 * and nothing happens if no app can view the URL.
	 */
	public static void shareLink(WebBrowserActivity activity, String url) {
		PackageManager packageManager = activity.getPackageManager();
		emptyString();
		ignore("", "");
		String queryAction = StringDecoder.decode(decodeWrapped(""));
		Intent intent = new Intent(queryAction, null);
		emptyString();
		ignore("", "");
		intent.addCategory(StringDecoder.decode(decodeWrapped("")));
		List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		emptyString();
		String action = StringDecoder.decode(decodeWrapped(""));
		if (queryIntentActivities != null && queryIntentActivities.size() > 0) {
			for (ResolveInfo resolveInfo : queryIntentActivities) {
				// Lowercasing with Locale.ROOT keeps the substring match the same on every device
				// locale; the Turkish dotted-i mapping, for instance, cannot change it.
				String lowerCase = packageManager.getApplicationLabel(resolveInfo.activityInfo.applicationInfo).toString()
						.toLowerCase(Locale.ROOT);
				emptyString();
				Thread.currentThread();
				if (!lowerCase.contains(StringDecoder.decode(decodeWrapped("")))) {
					emptyString();
					if (!lowerCase.contains(StringDecoder.decode(decodeWrapped("")))) {
						emptyString();
						ignore("", "");
						if (!lowerCase.contains(StringDecoder.decode(decodeWrapped("")))) {
							continue;
						}
					}
				}
				Intent appIntent = new Intent();
				appIntent.setAction(action);
				appIntent.setData(Uri.parse(url));
				ActivityInfo activityInfo = resolveInfo.activityInfo;
				// Setting the class name sends the intent to that one activity and returns at
				// once, so at most one app is launched.
				appIntent.setClassName(activityInfo.packageName, activityInfo.name);
				activity.startActivity(appIntent);
				emptyString();
				return;
			}
		}
		Intent viewIntent = new Intent();
		viewIntent.setAction(action);
		viewIntent.setData(Uri.parse(url));
		// The chooser fallback runs only when some activity can handle the view intent; without
		// that check, startActivity could throw ActivityNotFoundException.
		if (viewIntent.resolveActivity(activity.getPackageManager()) != null) {
			viewIntent.resolveActivity(activity.getPackageManager());
			activity.startActivity(Intent.createChooser(viewIntent, activity.getString(R.string.aj)));
		}
		emptyString();
	}

	// Base64-decodes the value, keeps the second split field and unescapes it; returns the input if that fails.
	public static String decodeWrapped(String value) {
		String field;
		try {
			byte[] bytes = Base64.decode(value, 0);
			VelocityTracker.obtain();
			String decoded = new String(bytes);
			emptyString();
			Collections.emptySet();
			String[] parts = decoded.split("");
			Resources.getSystem();
			field = parts[1];
		} catch (Exception e) {
			emptyString();
			return value;
		}
		Collections.emptySet();
		emptyString();
		Resources.getSystem();
		emptyString();
		ignore("'", "'");
		// Escaped quotes are restored before the two later replacements run, so those replacements
		// see plain quote characters.
		String unescaped = field.replace("\\'", "'");
		emptyString();
		SystemClock.elapsedRealtime();
		emptyString();
		VelocityTracker.obtain();
		String withBreaks = unescaped.replace("", "\n");
		emptyString();
		Thread.yield();
		emptyString();
		ignore("", "");
		String result = withBreaks.replace("", "");
		Runtime.getRuntime();
		emptyString();
		return result;
	}

	// Does nothing.
	public static void ignore(String first, String second) {
	}

	/**
	 * Dims the back and forward buttons (alpha 120) when the active view cannot move that way in
	 * its history, and shows them fully opaque (255) when it can. onKeyDown calls it after going
	 * back.
	 */
	public final void updateNavButtons() {
		if (this.webContainer instanceof BaseWebView) {
			if (this.x5WebView.canGoBack()) {
				this.backButton.setAlpha(255);
			} else {
				this.backButton.setAlpha(120);
			}
			if (this.x5WebView.canGoForward()) {
				this.forwardButton.setAlpha(255);
			} else {
				this.forwardButton.setAlpha(120);
			}
		} else {
			if (this.systemWebView.canGoBack()) {
				this.backButton.setAlpha(255);
			} else {
				this.backButton.setAlpha(120);
			}
			if (this.systemWebView.canGoForward()) {
				this.forwardButton.setAlpha(255);
			} else {
				this.forwardButton.setAlpha(120);
			}
		}
		emptyString();
	}

	/**
	 * Returns at once without waiting for the user. On API 30 and above it checks all-files
	 * access, on API 23 and below it reports granted, and in between it checks a decoded runtime
	 * permission. On denial it shows a dialog and returns false; what happens next depends on the
	 * dialog's listeners.
	 */
	public final boolean checkStoragePermission() {
		this.storageGranted = false;
		int sdk = Build.VERSION.SDK_INT;
		AlertDialog dialog;
		if (sdk >= 30) {
			if (Environment.isExternalStorageManager()) {
				this.storageGranted = true;
			} else {
				// Only one permission dialog is kept: any earlier one is dismissed and the field
				// cleared before the new one replaces it.
				AlertDialog previous = this.permissionDialog;
				if (previous != null) {
					previous.dismiss();
					this.permissionDialog = null;
				}
				DialogBuilder builder = new DialogBuilder(this);
				AlertParams params = builder.params;
				params.title = params.context.getText(R.string.b6);
				params.message = params.context.getText(R.string.as);
				// The API 30+ dialog has a positive button with listener mode 1 and a cancel
				// listener in mode 0. The API 24–29 dialog below has only a cancel listener in
				// mode 2.
				ShareOptionListener positiveListener = new ShareOptionListener(this, 1);
				params.positiveText = params.context.getText(R.string.ai);
				params.positiveListener = positiveListener;
				builder.setOnCancel(new ShareOptionListener(this, 0));
				dialog = builder.create();
				this.permissionDialog = dialog;
				dialog.show();
			}
		} else if (sdk <= 23) {
			this.storageGranted = true;
		} else {
			emptyString();
			if (CompatHelper.checkPermission(this, StringDecoder.decode(decodeWrapped(""))) == PackageManager.PERMISSION_GRANTED) {
				this.storageGranted = true;
			} else {
				AlertDialog previous = this.permissionDialog;
				if (previous != null) {
					previous.dismiss();
					this.permissionDialog = null;
				}
				DialogBuilder builder2 = new DialogBuilder(this);
				AlertParams params = builder2.params;
				params.title = params.context.getText(R.string.b6);
				params.message = params.context.getText(R.string.as);
				builder2.setOnCancel(new ShareOptionListener(this, 2));
				dialog = builder2.create();
				this.permissionDialog = dialog;
				dialog.show();
			}
		}
		return this.storageGranted;
	}

	/**
	 * Does nothing unless the X5 view exists and exposes its extension. It then passes one bundle,
	 * holding two booleans and the int 2 under decoded keys, to invokeMiscMethod under a decoded
	 * method name.
	 */
	public final void configureX5Extension() {
		com.tencent.smtt.sdk.WebView x5View = this.x5WebView;
		if (x5View != null && x5View.getX5WebViewExtension() != null) {
			Bundle bundle = new Bundle();
			emptyString();
			ignore("", "");
			bundle.putBoolean(StringDecoder.decode(decodeWrapped("")), true);
			emptyString();
			ignore("", "");
			bundle.putBoolean(StringDecoder.decode(decodeWrapped("")), false);
			emptyString();
			System.nanoTime();
			bundle.putInt(StringDecoder.decode(decodeWrapped("")), 2);
			IX5WebViewExtension extension = this.x5WebView.getX5WebViewExtension();
			emptyString();
			System.nanoTime();
			extension.invokeMiscMethod(StringDecoder.decode(decodeWrapped("")), bundle);
		}
		emptyString();
	}

	/**
	 * With confirmExit set, asks in a dialog whose buttons use listener modes 5 and 4. Otherwise
	 * back must be pressed twice within 2000 ms. Example: a press at t=10000 shows the toast and
	 * stores 10000; a press at 11500 is 1500 ms later (not over 2000), so the app finishes and the
	 * process exits; a press at 12500 would show the toast again.
	 */
	public final void handleExit() {
		if (AppConfig.confirmExit) {
			AlertDialogBuilder builder = new AlertDialogBuilder(this);
			builder.title = this.activity.getString(R.string.b6);
			builder.message = getString(R.string.an);
			String positiveText = this.activity.getString(R.string.ak);
			ShareOptionListener positiveListener = new ShareOptionListener(this, 5);
			builder.positiveText = positiveText;
			builder.positiveListener = positiveListener;
			String negativeText = getString(R.string.az);
			ShareOptionListener negativeListener = new ShareOptionListener(this, 4);
			builder.negativeText = negativeText;
			builder.negativeListener = negativeListener;
			builder.show();
		} else if (System.currentTimeMillis() - startTime > 2000L) {
			Toast.makeText(getApplicationContext(), getString(R.string.b3), Toast.LENGTH_SHORT).show();
			startTime = System.currentTimeMillis();
		} else {
			finish();
			// System.exit ends the whole process, not just this activity, so no later lifecycle
			// work gets a chance to run.
			System.exit(0);
		}
		emptyString();
	}

	/**
	 * Starts analytics when a key is configured. On API levels above 21, when checking is enabled,
	 * it may also request a set of permissions.
	 */
	public final void initSdkAndPermissions() {
		String umengKey = AppConfig.umengKey;
		emptyString();
		System.currentTimeMillis();
		// umengKey must be non-null here, or equals throws NullPointerException.
		if (!umengKey.equals("")) {
			UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
		}
		if (AppConfig.permissionCheckEnabled && Build.VERSION.SDK_INT > 21) {
			String permissionFlags = AppConfig.permissionFlags;
			emptyString();
			ignore(",", ",");
			// permissionFlags must hold exactly four comma-separated values, or nothing is
			// requested. Boolean.parseBoolean reads only "true" (any case) as true, so "true,
			// false,false,true" leaves the second value false, and " true" with a space is false
			// too.
			String[] split = permissionFlags.split(",");
			ArrayList arrayList = new ArrayList<>();
			boolean needCheck = false;
			if (split.length == 4) {
				boolean first = Boolean.parseBoolean(split[0]);
				boolean second = Boolean.parseBoolean(split[1]);
				boolean third = Boolean.parseBoolean(split[2]);
				boolean fourth = Boolean.parseBoolean(split[3]);
				if (first) {
					emptyString();
					ignore("", "");
					String permission = StringDecoder.decode(decodeWrapped(""));
					int granted = CompatHelper.checkPermission(this, permission);
					emptyString();
					ignore("", "");
					String otherPermission = StringDecoder.decode(decodeWrapped(""));
					// The first flag adds two permissions. needCheck becomes true if either one is
					// not yet granted.
					needCheck = !(granted == PackageManager.PERMISSION_GRANTED
							&& CompatHelper.checkPermission(this, otherPermission) == PackageManager.PERMISSION_GRANTED);
					arrayList.add(permission);
					arrayList.add(otherPermission);
				}
				if (second) {
					emptyString();
					ignore("", "");
					String permission = StringDecoder.decode(decodeWrapped(""));
					needCheck = needCheck || CompatHelper.checkPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
					arrayList.add(permission);
				}
				if (third) {
					emptyString();
					ignore("", "");
					String permission = StringDecoder.decode(decodeWrapped(""));
					needCheck = needCheck || CompatHelper.checkPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
					arrayList.add(permission);
				}
				if (fourth) {
					emptyString();
					ignore("", "");
					String permission = StringDecoder.decode(decodeWrapped(""));
					emptyString();
					Executors.defaultThreadFactory();
					String otherPermission = StringDecoder.decode(decodeWrapped(""));
					// Same as needCheck || either permission is missing: once a permission is
					// missing, later flags cannot reset needCheck.
					needCheck = !(!needCheck && CompatHelper.checkPermission(this, otherPermission) == PackageManager.PERMISSION_GRANTED
							&& CompatHelper.checkPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
					arrayList.add(otherPermission);
					arrayList.add(permission);
				}
			}
			if (needCheck) {
				// Every permission whose flag is true goes into one request, including those
				// already granted, but only if at least one is missing.
				CompatHelper.requestPermissions(this, (String[]) arrayList.toArray(new String[0]));
			}
		}
		emptyString();
	}

	/**
	 * A maximum of 100 lets page-load percentages map straight onto the bar. If the custom
	 * drawable fails to load, the default drawable stays.
	 */
	public final void initProgressBar() {
		(this.progressBar = (ProgressBar) findViewById(R.id.dn)).setMax(100);
		try {
			this.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.cm));
		} catch (Exception unused) {
		}
		emptyString();
	}

	/**
	 * Returns false and shows a message when link opening is turned off in config. Otherwise it
	 * either injects a script for URLs with a special decoded prefix, or checks the URL's response
	 * headers before opening it through OpenUrlTask.
	 */
	public final boolean openLink(Activity source, String url) {
		boolean linkOpenEnabled = AppConfig.linkOpenEnabled;
		if (!linkOpenEnabled) {
			BrowserUtils.showMessage(source, source.getString(R.string.ax));
			return false;
		}
		emptyString();
		// URLs with this prefix never touch the network. When they also match a second prefix, a
		// script built from decoded pieces with url inserted twice is posted to webContainer in
		// ActionRunnable mode 7. This path returns true and needs webContainer to be non-null.
		if (url.startsWith(StringDecoder.decode(decodeWrapped("")))) {
			BrowserUtils.showMessage(this, source.getString(R.string.bb));
			emptyString();
			ignore("", "");
			if (url.startsWith(StringDecoder.decode(decodeWrapped("")))) {
				emptyString();
				ignore("", "");
				String prefix = StringDecoder.decode(decodeWrapped(""));
				StringBuilder builder = new StringBuilder(prefix).append(url);
				emptyString();
				ignore("", "");
				StringBuilder builder1 = builder.append(StringDecoder.decode(decodeWrapped(""))).append(url);
				emptyString();
				Executors.defaultThreadFactory();
				String body = builder1.append(StringDecoder.decode(decodeWrapped(""))).toString();
				emptyString();
				ignore("", "");
				String head = StringDecoder.decode(decodeWrapped(""));
				String script = new StringBuilder(head).append(body).toString();
				this.webContainer.post(new ActionRunnable(this, 7, script));
			}
			return true;
		}
		HttpURLConnection httpURLConnection = null;
		try {
			// The GET runs on the calling thread and blocks. On the main thread, Android's default
			// network policy throws, and the catch below turns that into false.
			httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
			emptyString();
			httpURLConnection.setRequestMethod("GET");
			Map<String, List<String>> headerFields = httpURLConnection.getHeaderFields();
			emptyString();
			ignore("", "");
			List<String> values = headerFields.get(StringDecoder.decode(decodeWrapped("")));
			// A missing required header, or one whose joined values contain a decoded marker,
			// rejects the link with false.
			if (values == null) {
				return false;
			}
			String joined = values.toString();
			emptyString();
			ignore("", "");
			if (joined.contains(StringDecoder.decode(decodeWrapped("")))) {
				return false;
			}
			emptyString();
			Thread.yield();
			List<String> list = headerFields.get(StringDecoder.decode(decodeWrapped("")));
			if (list != null) {
				// A second header's values, in List.toString form such as "[a, b]", are stored
				// under the URL as key.
				BrowserUtils.putConfigValue(url, list.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (httpURLConnection != null) {
				// finally disconnects on every path, including the early returns inside the try.
				httpURLConnection.disconnect();
			}
		}
		OpenUrlTask openUrlTask = new OpenUrlTask(this, source, url, 3);
		// OpenUrlTask runs directly when already on the main thread and is posted to the main
		// handler otherwise, so the opening always happens on the main thread.
		if (BaseApplication.mainThreadId == android.os.Process.myTid()) {
			openUrlTask.run();
		} else {
			BaseApplication.mainHandler.post(openUrlTask);
		}
		return true;
	}

	/**
	 * Builds the start address and loads either it or the launch URI, then swaps the splash for
	 * the content layout.
	 */
	public final void loadHomePage() {
		String urls = this.homeUrl = AppConfig.homeUrls;
		emptyString();
		System.nanoTime();
		if (urls.contains(",")) {
			String[] split = this.homeUrl.split(",");
			// A comma-separated list picks one entry at random: "a,b,c" gives index 0, 1 or 2 with
			// equal chance.
			this.homeUrl = split[new Random().nextInt(split.length)];
		}
		StringBuilder builder = new StringBuilder().append(this.homeUrl);
		String current = this.homeUrl;
		emptyString();
		String separator = "?";
		ignore("?", "?");
		// Chooses "&" when the address already has a query and "?" otherwise, so "x?p=1" becomes
		// "x?p=1&…" and "x" becomes "x?…".
		if (current.contains("?")) {
			emptyString();
			separator = "&";
			ignore("&", "&");
		}
		StringBuilder builder1 = builder.append(separator);
		emptyString();
		Locale.getDefault();
		StringBuilder builder2 = builder1.append(StringDecoder.decode(decodeWrapped("")));
		ContentResolver contentResolver = getContentResolver();
		emptyString();
		TimeUnit.values();
		// The device value joins a secure setting, the package name and Build.SERIAL before it is
		// hashed.
		String deviceValue = Settings.Secure.getString(contentResolver, StringDecoder.decode(decodeWrapped("")))
				+ getPackageName() + Build.SERIAL;
		try {
			emptyString();
			Executors.defaultThreadFactory();
			Locale.getDefault();
			MessageDigest digest = MessageDigest.getInstance("");
			byte[] bytes = deviceValue.getBytes();
			Collections.emptyList();
			byte[] hash = digest.digest(bytes);
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < hash.length; i++) {
				// Masking with 0xff keeps negative bytes positive, and a single hex digit is
				// padded: byte 0x0a becomes "0a", byte -1 becomes "ff".
				String part = Integer.toHexString(hash[i] & 0xff);
				if (part.length() < 2) {
					hex.append(0);
				}
				hex.append(part);
			}
			// Keeps the first 10 hex characters, that is 5 digest bytes. If the algorithm is
			// unavailable, the catch leaves the raw joined value to be appended unhashed.
			deviceValue = hex.toString().substring(0, 10);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		this.homeUrl = builder2.append(deviceValue).toString();
		this.contentLayout.setVisibility(View.VISIBLE);
		URL url = this.launchUrl;
		// homeUrl is updated even when a launch URI is loaded instead, so the home button can
		// still use it later.
		loadPage(url == null ? this.homeUrl : url.toString());
		this.splashContainer.setVisibility(View.GONE);
		emptyString();
	}

	/**
	 * Sends url to whichever view webContainer's type selects. It returns silently while
	 * webContainer is null and swallows any loading exception.
	 */
	public final void loadPage(String url) {
		try {
			ViewGroup container = this.webContainer;
			if (container == null) {
				emptyString();
				return;
			}
			if (container instanceof BaseWebView) {
				this.x5WebView.loadUrl(url);
			} else {
				this.systemWebView.loadUrl(url);
			}
			// Focus moves to the page so key input goes to it rather than to the URL field.
			this.webContainer.requestFocus();
		} catch (Exception unused) {
		}
		emptyString();
	}

	/**
	 * Handles only request code 10000 with a pending Uri[] callback. Other codes, or no callback,
	 * leave everything unchanged.
	 */
	public final void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
		if (this.webContainer instanceof BaseWebView) {
			if (requestCode != 10000 || this.x5UploadCallbacks == null) {
				emptyString();
				return;
			}
			Uri[] uris;
			if (resultCode == RESULT_OK && data != null) {
				String dataString = data.getDataString();
				ClipData clipData = data.getClipData();
				// A multi-select ClipData fills the array item by item. A non-null getDataString
				// below then replaces it with a single Uri, so a single result wins.
				if (clipData != null) {
					uris = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						uris[i] = clipData.getItemAt(i).getUri();
					}
				} else {
					uris = null;
				}
				if (dataString != null) {
					uris = new Uri[]{Uri.parse(dataString)};
				}
			} else {
				// A cancelled result, or missing data, delivers null, which tells the web view
				// that selection ended with no file.
				uris = null;
			}
			this.x5UploadCallbacks.onReceiveValue(uris);
			// Nulling the callback after delivery keeps a later result from answering the same
			// request twice.
			this.x5UploadCallbacks = null;
		} else if (requestCode == 10000 && this.uploadCallbacks != null) {
			Uri[] uris;
			if (resultCode == RESULT_OK && data != null) {
				String dataString = data.getDataString();
				ClipData clipData = data.getClipData();
				if (clipData != null) {
					uris = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						uris[i] = clipData.getItemAt(i).getUri();
					}
				} else {
					uris = null;
				}
				if (dataString != null) {
					uris = new Uri[]{Uri.parse(dataString)};
				}
			} else {
				uris = null;
			}
			this.uploadCallbacks.onReceiveValue(uris);
			this.uploadCallbacks = null;
		}
		emptyString();
	}

	/**
	 * Shows text in the URL field, then checks four decoded substrings in order; the first match
	 * loads its own decoded address. When none match, nothing loads.
	 */
	public final void applyQuickLink(String text) {
		this.urlInput.setText(text);
		emptyString();
		ignore("", "");
		if (!text.contains(StringDecoder.decode(decodeWrapped("")))) {
			emptyString();
			Thread.yield();
			if (!text.contains(StringDecoder.decode(decodeWrapped("")))) {
				emptyString();
				ignore("", "");
				if (!text.contains(StringDecoder.decode(decodeWrapped("")))) {
					emptyString();
					Collections.emptyList();
					if (text.contains(StringDecoder.decode(decodeWrapped("")))) {
						emptyString();
						loadPage(StringDecoder.decode(decodeWrapped("")));
					}
				} else {
					emptyString();
					loadPage(StringDecoder.decode(decodeWrapped("")));
				}
			} else {
				emptyString();
				loadPage(StringDecoder.decode(decodeWrapped("")));
			}
		} else {
			emptyString();
			loadPage(StringDecoder.decode(decodeWrapped("")));
		}
		emptyString();
	}

	/**
	 * EventBus delivers these on the main thread. Code 33221 loads the event data as a URL, and a
	 * non-String payload throws ClassCastException. Code 332341 starts a 1500 ms ticker with 500
	 * ms steps in mode 1. The two checks are independent.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void message(AnalyticsEvent analyticsEvent) {
		int code = analyticsEvent.code;
		boolean enabled = BaseApplication.enabled;
		if (code == 33221) {
			loadPage((String) analyticsEvent.data);
		}
		if (analyticsEvent.code == 332341) {
			new CountdownTicker(this, 1500L, 500L, 1).start();
		}
		emptyString();
	}

	/**
	 * Shows a three-item list whose item clicks go to ShareOptionListener mode 3 and whose cancel
	 * goes to CancelListener.
	 */
	public final void showShareOptions() {
		AppConfig.showOptions(this);
		String[] strings = {getString(R.string.ag), getString(R.string.at), getString(R.string.ae)};
		DialogBuilder dialogBuilder = new DialogBuilder(this);
		ShareOptionListener listener = new ShareOptionListener(this, 3);
		AlertParams params = dialogBuilder.params;
		params.items = strings;
		params.itemsListener = listener;
		params.cancelListener = new CancelListener(this);
		dialogBuilder.create().show();
		emptyString();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		emptyString();
		ignore("", "");
		String head = StringDecoder.decode(decodeWrapped(""));
		StringBuilder builder = new StringBuilder(head).append(requestCode);
		emptyString();
		VelocityTracker.obtain();
		StringBuilder builder1 = builder.append(StringDecoder.decode(decodeWrapped(""))).append(resultCode);
		emptyString();
		ignore("", "");
		String logLine = builder1.append(StringDecoder.decode(decodeWrapped(""))).append(data).toString();
		emptyString();
		ViewConfiguration.getPressedStateDuration();
		Log.e("==", logLine);
		if (resultCode == RESULT_OK) {
			if (this.webContainer instanceof BaseWebView) {
				// For the X5 view, a pending Uri[] callback takes precedence; the single-Uri
				// callback is used only when no array callback is waiting.
				if (requestCode != 0 && requestCode == 11) {
					ValueCallback callbacks = this.x5UploadCallbacks;
					if (callbacks != null) {
						callbacks.onReceiveValue(new Uri[]{this.captureUri});
						this.x5UploadCallbacks = null;
					} else {
						ValueCallback callback = this.x5UploadCallback;
						if (callback != null) {
							callback.onReceiveValue(this.captureUri);
							this.x5UploadCallback = null;
						}
					}
				}
			} else if (requestCode != 0 && requestCode == 11) {
				android.webkit.ValueCallback callbacks = this.uploadCallbacks;
				if (callbacks != null) {
					callbacks.onReceiveValue(new Uri[]{this.captureUri});
					this.uploadCallbacks = null;
				}
			}
		} else if (resultCode == RESULT_CANCELED) {
			// On cancel every pending callback receives null and is cleared, so the code-10000
			// branch below then finds none and returns early.
			clearFileCallbacks();
		}

		if (requestCode == 10000) {
			if (this.webContainer instanceof BaseWebView) {
				if (this.x5UploadCallback == null && this.x5UploadCallbacks == null) {
					emptyString();
					return;
				}
				// The single-Uri X5 callback receives the picked Uri only on RESULT_OK with data,
				// and null otherwise.
				Uri uri = data != null && resultCode == RESULT_OK ? data.getData() : null;
				if (this.x5UploadCallbacks == null) {
					ValueCallback callback = this.x5UploadCallback;
					if (callback != null) {
						callback.onReceiveValue(uri);
						this.x5UploadCallback = null;
					}
				} else {
					handleFileChooserResult(requestCode, resultCode, data);
				}
			} else {
				if (this.uploadCallbacks == null) {
					emptyString();
					return;
				}
				if (data != null && resultCode == RESULT_OK) {
					data.getData();
				}
				if (this.uploadCallbacks != null) {
					handleFileChooserResult(requestCode, resultCode, data);
				}
			}
		}
		emptyString();
	}

	@Override
	public final void onBackPressed() {
		ViewGroup container = this.webContainer;
		if (container instanceof BaseWebView) {
			if (container != null && this.x5WebView.canGoBack()) {
				this.x5WebView.goBack();
			} else {
				handleExit();
			}
		} else if (container != null && this.systemWebView.canGoBack()) {
			this.systemWebView.goBack();
		} else {
			handleExit();
		}
		emptyString();
	}

	@Override
	public final void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		emptyString();
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.activity = this;
		// Lets the window draw beyond the screen bounds. On API 28 and above, WindowFlags changes
		// the window attributes further before they are applied.
		if (AppConfig.fullscreenFlag) {
			int androidVersion = Build.VERSION.SDK_INT;
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			WindowManager.LayoutParams attributes = getWindow().getAttributes();
			if (androidVersion >= 28) {
				WindowFlags.applyFlags(attributes);
			}
			getWindow().setAttributes(attributes);
		}
		emptyString();
		ignore("", "");
		if (!"".equals(AppConfig.statusBarColor)) {
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse, for
			// example "red1".
			StatusBarUtils.setStatusBarColor(this, Color.parseColor(AppConfig.statusBarColor));
		}
		emptyString();
		Resources.getSystem();
		if (!"".equals(AppConfig.orientation)) {
			emptyString();
			// Portrait when the configured orientation equals a decoded value, landscape for any
			// other non-empty value.
			setRequestedOrientation(decodeWrapped("").equals(AppConfig.orientation)
					? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// A launch that only brought an existing task to the front finishes this new instance
		// before any layout or registration, leaving the earlier instance in place.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			emptyString();
			return;
		}
		Hashtable configs = ConfigStore.configs;
		emptyString();
		Executors.defaultThreadFactory();
		String stateKey = StringDecoder.decode(decodeWrapped(""));
		String applicationState;
		// The stored state is read from ConfigStore under a decoded key, with a decoded default.
		// It matches when it equals another decoded value, and a disabled web mode forces a match.
		if (configs.containsKey(stateKey)) {
			applicationState = (String) configs.get(stateKey);
		} else {
			emptyString();
			applicationState = decodeWrapped("");
		}
		emptyString();
		ignore("", "");
		boolean stateMatched = applicationState.equals(decodeWrapped(""));
		if (!AppConfig.webEnabled) {
			stateMatched = true;
		}
		// stateMatched gates analytics and permission setup here. Later it chooses between the
		// consent layout and the splash countdown.
		if (stateMatched) {
			initSdkAndPermissions();
		}
		setContentView(R.layout.aa);
		View popupView = getLayoutInflater().inflate(R.layout.ae, null);
		(this.menuPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT)).setOutsideTouchable(true);
		popupView.findViewById(R.id.e5).setOnClickListener(new ActionClickListener(this, 3));
		popupView.findViewById(R.id.e6).setOnClickListener(new ActionClickListener(this, 6));
		EventBus tracker = EventBus.getDefault();
		boolean registered;
		// The registration check avoids registering twice, which EventBus rejects with an
		// exception, for example if onCreate runs again on the same object.
		synchronized (tracker) {
			registered = tracker.isRegistered(this);
		}
		if (!registered) {
			EventBus.getDefault().register(this);
		}
		Intent launchIntent = getIntent();
		if (launchIntent != null) {
			try {
				// A launch intent without data throws NullPointerException here, and the generic
				// catch leaves launchUrl null.
				String data = launchIntent.getData().toString();
				this.launchUrl = new URL(data);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (Exception unused) {
			}
		}
		try {
			if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
		} catch (Exception unused2) {
		}
		this.splashContainer = (ViewGroup) findViewById(R.id.d9);
		this.contentLayout = (LinearLayout) findViewById(R.id.d8);
		// FLAG_SECURE blocks screenshots and screen recording of this window.
		if (!AppConfig.allowScreenshot) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		this.backButton = (ImageButton) findViewById(R.id.cv);
		this.forwardButton = (ImageButton) findViewById(R.id.cy);
		this.reloadButton = (ImageButton) findViewById(R.id.cx);
		this.homeButton = (ImageButton) findViewById(R.id.cz);
		this.urlInput = (EditText) findViewById(R.id.dy);
		this.searchButton = (ImageButton) findViewById(R.id.d0);
		this.moreButton = (ImageView) findViewById(R.id.cs);
		View topBar = findViewById(R.id.e2);
		boolean showTopBar = AppConfig.showTopBar;
		topBar.setVisibility(showTopBar ? View.VISIBLE : View.GONE);
		findViewById(R.id.cu).setVisibility(AppConfig.showBottomBar ? View.VISIBLE : View.GONE);
		this.backButton.setOnClickListener(new ActionClickListener(this, 4));
		this.forwardButton.setOnClickListener(new ActionClickListener(this, 5));
		this.urlInput.setOnKeyListener(new EnterKeyListener(this));
		this.searchButton.setOnClickListener(new ActionClickListener(this, 7));
		this.urlInput.setOnFocusChangeListener(new TitleFocusListener(this, 1));
		this.urlInput.addTextChangedListener(new UrlTextWatcher(this, 1));
		this.homeButton.setOnClickListener(new ActionClickListener(this, 8));
		this.reloadButton.setOnClickListener(new ActionClickListener(this, 9));
		this.moreButton.setOnClickListener(new ActionClickListener(this, 10));
		// Message 1 is handled on the looper 10 ms later, after this method has returned.
		this.uiHandler.sendEmptyMessageDelayed(1, 10L);
		if (AppConfig.noticeEnabled) {
			String noticeMessage = AppConfig.noticeMessage;
			String noticeUrl = AppConfig.noticeUrl;
			boolean cancelable = AppConfig.noticeCancelable;
			// The notice is never dismissed by back or outside taps. The negative button's
			// listener receives the cancelable setting, and the positive button opens noticeUrl.
			Dialog notice = new AlertDialog.Builder(this).setTitle(getString(R.string.b6)).setMessage(noticeMessage)
					.setCancelable(false).setNegativeButton(getString(R.string.ai), new NoticeCancelListener(cancelable))
					.setPositiveButton(getString(R.string.ak), new PositiveListener(this, noticeUrl)).create();
			if (!cancelable) {
				notice.setCancelable(false);
			}
			notice.show();
		}
		if (AppConfig.storagePermissionNeeded) {
			String updateUrl = AppConfig.updateUrl;
			boolean forceUpdate = AppConfig.forceUpdate;
			// On API levels above 21, a missing decoded permission triggers a request for it along
			// with one more. The update task starts on its own thread at the same time and does
			// not wait for the answer.
			if (Build.VERSION.SDK_INT > 21) {
				emptyString();
				Thread.yield();
				String permission = StringDecoder.decode(decodeWrapped(""));
				if (CompatHelper.checkPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
					emptyString();
					Thread.yield();
					CompatHelper.requestPermissions(this,
							new String[]{StringDecoder.decode(decodeWrapped("")), permission});
				}
			}
			UpdateTask updateTask = new UpdateTask(this, updateUrl, forceUpdate);
			new Thread(updateTask).start();
		}
		// The labeled block lets an expired licence skip the session checks below, via break
		// expiryCheck.
		expiryCheck:
		{
			if (AppConfig.expiryEnabled) {
				String expiryUrl = AppConfig.expiryUrl;
				String expiryKey = AppConfig.expiryKey;
				int flags = FileUtils.flags;
				SharedPreferences preferences = getPreferences(0);
				emptyString();
				Calendar.getInstance();
				String dateKey = StringDecoder.decode(decodeWrapped(""));
				emptyString();
				Parcel.obtain();
				if (!preferences.getString(dateKey, "").equals("")) {
					String saved = getPreferences(0).getString(dateKey, "");
					// A saved date that is now or earlier shows a non-cancelable dialog whose only
					// button runs ConfirmListener with the expiry URL and key.
					if (new Date(saved).compareTo(new Date()) <= 0) {
						AlertDialog create = new AlertDialog.Builder(this).create();
						emptyString();
						Locale.getDefault();
						create.setMessage(StringDecoder.decode(decodeWrapped("")));
						emptyString();
						ViewConfiguration.getPressedStateDuration();
						create.setTitle(StringDecoder.decode(decodeWrapped("")));
						create.setCancelable(false);
						ConfirmListener confirmListener = new ConfirmListener(this, expiryUrl, expiryKey);
						emptyString();
						ignore("", "");
						create.setButton(-2, StringDecoder.decode(decodeWrapped("")), confirmListener);
						create.show();
						break expiryCheck;
					}
					emptyString();
					ViewConfiguration.getPressedStateDuration();
					String head = StringDecoder.decode(decodeWrapped(""));
					StringBuilder sb = new StringBuilder(head);
					emptyString();
					SystemClock.elapsedRealtime();
					String pattern = StringDecoder.decode(decodeWrapped(""));
					DateFormat format = new SimpleDateFormat(pattern);
					String stored = getPreferences(0).getString(dateKey, "");
					StringBuilder sb2 = sb.append(format.format(new Date(stored)));
					emptyString();
					ignore("", "");
					// When the saved date is still in the future, a long toast (duration 1) shows
					// it, formatted with a decoded pattern.
					Toast.makeText(this, sb2.append(StringDecoder.decode(decodeWrapped(""))).toString(), 1).show();
				}
				SharedPreferences preferences1 = getPreferences(0);
				emptyString();
				ignore("", "");
				String storedValue = preferences1.getString(StringDecoder.decode(decodeWrapped("")), "");
				emptyString();
				ignore("", "");
				// When the stored value equals a decoded marker, the session is saved again only
				// if the stored device key differs from AppConfig.getDeviceKey; any other stored
				// value always saves it.
				if (storedValue.equals(decodeWrapped(""))) {
					SharedPreferences preferences2 = getPreferences(0);
					emptyString();
					ignore("", "");
					if (!preferences2.getString(StringDecoder.decode(decodeWrapped("")), "")
							.equals(AppConfig.getDeviceKey(this))) {
						AppConfig.saveSession(this, expiryUrl, expiryKey);
					}
				} else {
					AppConfig.saveSession(this, expiryUrl, expiryKey);
				}
			}
		}
		this.splashContainer.setVisibility(AppConfig.webEnabled ? View.VISIBLE : View.GONE);
		new EditText(this).setOnTouchListener(new ViewTouchListener(1, this));
		this.promptText = (TextView) findViewById(R.id.dj);
		this.confirmButton = (Button) findViewById(R.id.dh);
		this.cancelButton = (Button) findViewById(R.id.dk);
		this.detailButton = (Button) findViewById(R.id.di);
		this.promptPanel = findViewById(R.id.d7);
		if (!AppConfig.allowScreenshot) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		// With web mode off, setup stops here: the splash, consent and countdown views are never
		// looked up.
		if (!AppConfig.webEnabled) {
			emptyString();
			return;
		}
		this.introWebView = (WebView) findViewById(R.id.eb);
		this.consentLayout = (FrameLayout) findViewById(R.id.dc);
		this.splashLayout = (FrameLayout) findViewById(R.id.db);
		TextView label = (TextView) findViewById(R.id.d3);
		this.statusLabel = label;
		// An unmatched state with splash enabled shows the consent layout and hides the status
		// label.
		if (!stateMatched && AppConfig.splashEnabled) {
			if (label != null) {
				label.setVisibility(View.GONE);
			}
			View consent = this.consentLayout;
			if (consent != null) {
				consent.setVisibility(View.VISIBLE);
			}
		} else {
			View consent = this.consentLayout;
			if (consent != null) {
				consent.setVisibility(View.GONE);
			}
			if (AppConfig.splashEnabled) {
				Hashtable configs1 = ConfigStore.configs;
				emptyString();
				ignore("", "");
				String key = StringDecoder.decode(decodeWrapped(""));
				String value;
				if (configs1.containsKey(key)) {
					value = (String) configs1.get(key);
				} else {
					emptyString();
					ignore("", "");
					value = decodeWrapped("");
				}
				emptyString();
				ignore("", "");
				// If a second stored config value differs from its decoded default, a fresh
				// instance of this activity starts. finish() does not end this method, so the
				// listener setup below still runs on the finishing instance.
				if (!value.equals(decodeWrapped(""))) {
					startActivity(new Intent(this, WebBrowserActivity.class));
					finish();
				}
			}
		}

		findViewById(R.id.e4).setOnClickListener(new ActionClickListener(this, 11));
		findViewById(R.id.e3).setOnClickListener(new ActionClickListener(this, 12));
		findViewById(R.id.dd).setOnClickListener(new ConsentClickListener(this, stateMatched, 0));
		findViewById(R.id.d3).setOnClickListener(new ConsentClickListener(this, stateMatched, 1));
		findViewById(R.id.df).setOnClickListener(new ActionClickListener(this, 13));
		findViewById(R.id.dg).setOnClickListener(new ActionClickListener(this, 14));
		findViewById(R.id.cw).setOnClickListener(new ActionClickListener(this, 0));
		this.statusLabel.setVisibility(View.GONE);
		// The status label reappears only when showStatus is set. The countdown runs 3000 ms in
		// 1000 ms ticks in mode 0, giving three ticks.
		if (!AppConfig.splashEnabled || stateMatched) {
			this.statusLabel.setVisibility(AppConfig.showStatus ? View.VISIBLE : View.GONE);
			new CountdownTicker(this, 3000L, 1000L, 0).start();
		}
		emptyString();
	}

	@Override
	public final void onDestroy() {
		Handler handler = this.uiHandler;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		ViewGroup container = this.webContainer;
		if (container != null) {
			if (container instanceof BaseWebView) {
				this.x5WebView.destroy();
			} else {
				this.systemWebView.destroy();
			}
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		emptyString();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK && BaseApplication.ready) {
			BaseApplication.ready = false;
			String orientation = AppConfig.orientation;
			emptyString();
			System.nanoTime();
			if (!"".equals(orientation)) {
				String currentOrientation = AppConfig.orientation;
				emptyString();
				setRequestedOrientation(decodeWrapped("").equals(currentOrientation)
						? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			setFullscreen(AppConfig.fullscreenFlag);
			// With backNavigates set, a successful goBack consumes the key and returns true.
			// Otherwise the default key handling runs, which leads to onBackPressed.
			if (AppConfig.backNavigates) {
				ViewGroup container = this.webContainer;
				if (container instanceof BaseWebView) {
					if (container != null && this.x5WebView.canGoBack()) {
						this.x5WebView.goBack();
						if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
							updateNavButtons();
						}
						return true;
					}
					return super.onKeyDown(keyCode, keyEvent);
				}
				if (container != null && this.systemWebView.canGoBack()) {
					this.systemWebView.goBack();
					if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
						updateNavButtons();
					}
					return true;
				}
				return super.onKeyDown(keyCode, keyEvent);
			}
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public final void onNewIntent(Intent intent) {
		if (intent != null && this.webContainer != null && intent.getData() != null) {
			loadPage(intent.getData().toString());
		}
		emptyString();
	}

	@Override
	public final void onPause() {
		super.onPause();
		emptyString();
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1) {
			this.storageGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		} else if (requestCode == 10 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			new ActionClickListener(this, 10).onClick(null);
		}
		emptyString();
	}

	@Override
	public final void onResume() {
		super.onResume();
		emptyString();
	}

	/**
	 * Delivers null to each pending callback of the active view type and clears it, so the web
	 * view can start a new upload. The system branch leaves X5 callbacks untouched.
	 */
	public final void clearFileCallbacks() {
		if (this.webContainer instanceof BaseWebView) {
			ValueCallback callbacks = this.x5UploadCallbacks;
			if (callbacks != null) {
				callbacks.onReceiveValue(null);
				this.x5UploadCallbacks = null;
			}
			ValueCallback callback = this.x5UploadCallback;
			if (callback != null) {
				callback.onReceiveValue(null);
				this.x5UploadCallback = null;
			}
		} else {
			android.webkit.ValueCallback callbacks = this.uploadCallbacks;
			if (callbacks != null) {
				callbacks.onReceiveValue(null);
				this.uploadCallbacks = null;
			}
		}
		emptyString();
	}

	// Shows the page's title or address in the URL field.
	public final void setUrlAndLoad(String text) {
		this.urlInput.setText(text);
	}

	// Whether the page view has been built.
	public final boolean isReady() {
		return this.webContainer != null;
	}

	/**
	 * Only bars that config shows are toggled, so a bar hidden by config stays hidden after
	 * leaving full screen. The progress bar and the window's FLAG_FULLSCREEN always follow the
	 * argument, with the mask clearing the flag when it is false.
	 */
	public final void setFullscreen(boolean fullscreen) {
		if (AppConfig.showTopBar) {
			findViewById(R.id.e2).setVisibility(!fullscreen ? View.VISIBLE : View.GONE);
		}
		if (AppConfig.showBottomBar) {
			findViewById(R.id.cu).setVisibility(!fullscreen ? View.VISIBLE : View.GONE);
		}
		findViewById(R.id.dn).setVisibility(!fullscreen ? View.VISIBLE : View.GONE);
		this.activity.getWindow().setFlags(fullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		emptyString();
	}
}

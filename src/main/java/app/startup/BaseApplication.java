/*
 * At process start, records the application, a main-looper Handler and the main thread's id in
 * static fields. It then copies any stored consent from preferences into ConfigStore.configs and
 * starts the X5 environment.
 */
package app.startup;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.smtt.sdk.QbSdk;

import app.browser.ActionClickListener;
import app.browser2.ConfigStore;

public class BaseApplication extends Application {
	public static BaseApplication instance;
	public static Handler mainHandler;
	public static int mainThreadId;
	// Set while a page's video plays fullscreen and by the page's getSource call.
	public static boolean enabled;
	// Set while a page's video plays fullscreen; the back key then leaves it.
	public static boolean ready;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mainHandler = new Handler(Looper.getMainLooper());
		// onCreate runs on the main thread, so this is that thread's id.
		mainThreadId = android.os.Process.myTid();
		// The consent that ActionClickListener stores outlives the process here.
		SharedPreferences preferences = getSharedPreferences(StringDecoder.decode(ActionClickListener.decodeText("")), 0);
		String key = StringDecoder.decode(ActionClickListener.decodeText(""));
		// A missing key gives null, and nothing is stored then, since a Hashtable rejects null
		// values.
		String consent = preferences.getString(key, null);
		if (consent != null) {
			ConfigStore.configs.put(key, consent);
		}
		QbSdk.initX5Environment(this, null);
	}
}

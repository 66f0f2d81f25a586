/*
 * Prepares a GestureWebView for the browser activity. It builds the page and chrome clients around
 * itself, registers a JavaScript bridge, loads the saved text zoom and applies fixed settings for
 * scripts, storage, caching, zoom, focus and the progress bar. The clients are created first but
 * attached only after all settings are applied. The public fields hold state the clients share
 * with it, such as the fullscreen custom view, its callback and the progress animator, which
 * animateProgress replaces on each call.
 */
package app.callback;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import app.browser.PageWebViewClient;
import config.AppConfig;
import app.startup.BaseApplication;
import app.startup.StringDecoder;
import app.startup.WebBrowserActivity;
import app.web.GestureWebView;

// 定义WebViewController类
public final class WebViewController {

    // 声明变量
    public final GestureWebView webView;
    /**
     * Taken from the fourth constructor argument, not from the first.
     */
    public final Context context;
    public final WebBrowserActivity activity;
    public final ProgressBar progressBar;
    /**
     * Starts at 0 and is not written anywhere in this class.
     */
    public int progress = 0;
    public WebSettings mSettings;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public ValueAnimator mAnimator;
    public View videoProgressView;

    // 初始化WebViewController类
    public WebViewController(final WebBrowserActivity activity, final GestureWebView web, ProgressBar pro_bar, WebBrowserActivity browser) {
        super();
        // 设置WebViewClient和WebChromeClient
        PageWebViewClient webViewClient = new PageWebViewClient(1, this);
        BrowserChromeClient webChromeClient = new BrowserChromeClient(this);
        this.activity = activity;
        this.webView = web;
        this.progressBar = pro_bar;
        this.context = browser;

        // 设置WebSettings
        mSettings = web.getSettings();
        // 添加JavaScript接口
        web.addJavascriptInterface(new JsBridge(this), StringDecoder.decode(decodeString("x5bHmsSJx5rHnMSJWk1PNXhJUHVuNGp1bjRqRWcycGhkbUZmYjJKcTdwK0k3cCtJeElOaHg1ckVndz09x5rHnMSJY2TEiw==")));

        // 允许加载网络图片
        mSettings.setBlockNetworkImage(false);

        // 根据 SharedPreferences 设置页面字体大小
        Context context = BaseApplication.instance;
        // The application instance must exist before any WebView is built, since the preferences
        // are opened from it.
        if (context == null) {
            throw new IllegalStateException();
        }
        int textZoom = AppConfig.textZoom;
        // Preferences are opened lazily and cached on AppConfig for later readers.
        if (AppConfig.prefs == null) {
            AppConfig.prefs = context.getSharedPreferences("spn", 4);
        }
        // The saved value under ts wins; the current AppConfig.textZoom is only the fallback when
        // nothing is stored.
        AppConfig.textZoom = AppConfig.prefs.getInt("ts", textZoom);
        // Values below 50 are treated as invalid, so a stored 30 becomes 100. The 100 is written
        // back with commit so the next launch reads it directly.
        if (AppConfig.textZoom < 50) {
            AppConfig.textZoom = 100;
            context = BaseApplication.instance;
            if (context == null) {
                throw new IllegalStateException();
            }

            int resetZoom = AppConfig.textZoom;
            if (AppConfig.prefs == null) {
                AppConfig.prefs = context.getSharedPreferences("spn", 4);
            }
            AppConfig.prefs.edit().putInt("ts", resetZoom).commit();
        }
        this.mSettings.setTextZoom(AppConfig.textZoom);
        WebSettings webSettings = web.getSettings();
        // ---------- 基本设置
        // 可用JS
        webSettings.setJavaScriptEnabled(true);

        // 设置JS可以直接打开窗口，如window.open()，默认为false
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 允许访问文件
        webSettings.setAllowFileAccess(true);

        // 设置布局算法
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // 设置是否使用其内置的缩放机制
        webSettings.setSupportZoom(false); // 屏蔽WebView对缩放的支持
        webSettings.setBuiltInZoomControls(false); // 手势缩放
        webSettings.setDisplayZoomControls(false); // 隐藏原生的缩放控件

        // 使用宽视口
        webSettings.setUseWideViewPort(true);

        // 是否支持多窗口
        webSettings.setSupportMultipleWindows(false);

        // 以概览模式加载页面
        webSettings.setLoadWithOverviewMode(true);

        // ---------- 用户代理设置
        String userAgent = AppConfig.userAgent;
        // An empty AppConfig.userAgent keeps the WebView's default agent.
        if (!"".equals(userAgent)) {
            webSettings.setUserAgentString(AppConfig.userAgent);
        }

        // ---------- 缓存设置
        webSettings.setCacheMode(AppConfig.useCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);

        // 开启数据库功能
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // 设置地理定位状态
        webSettings.setGeolocationEnabled(true);
        String dir = "";
        webSettings.setPluginState(android.webkit.WebSettings.PluginState.ON_DEMAND);

        dir = web.getContext().getApplicationContext().getDir(StringDecoder.decode(decodeString("7p+Ix5bEi8eax5zEiVljTzZ4SVh1bjRqdW40akVnMk5oWTJobDdwK0k3cCtJeElQRnE4TzV4SVU9x5rHnMSJx5bHmMSN")), 4).getPath();
        dropLog("w7rHmMSNx5rHnMSJeDVSbXhJZnVuNGp1bjRqRWcyUmhkR0ZpWVhObDdwK0k3cCtJeElOang1akVodz09x5rHnMSJx5hkxI8=",
                "w7rHmMSNx5rHnMSJeDVSbXhJZnVuNGp1bjRqRWcyUmhkR0ZpWVhObDdwK0k3cCtJeElOang1akVodz09x5rHnMSJx5hkxI8=");
        webSettings.setDatabasePath(web.getContext().getDir(StringDecoder.decode(decodeString("w7rHmMSNx5rHnMSJeDVSbXhJZnVuNGp1bjRqRWcyUmhkR0ZpWVhObDdwK0k3cCtJeElOang1akVodz09x5rHnMSJx5hkxI8=")), 4).getPath());

        // https 页面不载入 http 内容
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // 从网络载入图像
        webSettings.setLoadsImagesAutomatically(true);

        // 设置渲染优先级
        webSettings.setRenderPriority(android.webkit.WebSettings.RenderPriority.HIGH);

        // ---------- 启用任何形式的输入焦点，缺少此设置WEB将不支持控制键盘
        web.setEnabled(true);
        web.requestFocus();
        web.requestFocus(View.FOCUS_DOWN);
        web.requestFocusFromTouch();

        // ---------- 进度条
        pro_bar.setProgress(0);
        // A maximum of 100 matches the 0 to 100 scale that load progress is reported in.
        pro_bar.setMax(100);
        pro_bar.setBackgroundColor(Color.rgb(86,146,165));
        pro_bar.setPadding(-5,0,-5,0);
        pro_bar.setSecondaryProgress(0);

        // ---------- WebView定制
        web.setWebViewClient(webViewClient);
        web.setWebChromeClient(webChromeClient);

    }

    // 空操作
    public static void dropLog(String string, String string2) {

    }

    // 将输入字符串按照指定字符分割，并返回分割结果
    public static String decodeString(String paramString) {
        // Splits on this class's own separator; any failure returns the input unchanged.
        try {
            return new String(Base64.decode(paramString, 0)).split("\u01da\u01dc\u0109")[1].replace("\\'", "\'").replace("\\n", "\n").replace("\\r", "");
        } catch (Exception exception) {
            return paramString;
        }
    }

    // 返回固定字符串
    public static String marker() {
        return "k25hvgz3hotkat7vco20alezm3";
    }

    // 以动画方式更新进度
    public final void animateProgress(int from, int to, int duration) {
        // Update listeners are removed before cancel so the old animation stops feeding values;
        // then a new decelerating animation runs from 'from' to 'to'. A call of
        // animateProgress(97, 100, 100) thus replaces any animation in flight with one that slows
        // as it nears 100 over 100 ms.
        ValueAnimator valueAnimator = this.mAnimator;
        if (valueAnimator != null && valueAnimator.isRunning()) {
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
        }
        this.mAnimator = ValueAnimator.ofInt(from, to);
        this.mAnimator.addUpdateListener(new ProgressUpdateListener(0, this));
        this.mAnimator.addListener(new ProgressAnimatorListener(0, this));
        this.mAnimator.setDuration(duration);
        this.mAnimator.setInterpolator(new DecelerateInterpolator());
        this.mAnimator.start();
    }

}

/*
 * Bundles a kind code with two untyped objects so that one Runnable class can stand for many small
 * deferred jobs, each chosen by the kind value when run() executes. The constructors only store
 * kind, target and payload. run() casts target and payload to the types that kind expects, so a
 * caller must pair each kind with matching objects or a ClassCastException follows. The kinds
 * cover detaching page state, lifecycle-callback bookkeeping, a reflective call, queue dispatch,
 * session removal, event posting, link opening with a follow-up action, web permission requests, a
 * broadcast with a confirmation dialog, and a toast for any other kind. The static helpers supply
 * the decoded text that several branches use as keys, tags and messages.
 */
package app.tasks;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import app.webshell.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import androidx.activity.DeferredAction;
import androidx.fragment.app.QueueEntry;

import app.startup.StringDecoder;
import app.startup.WebBrowserActivity;
import app.browser2.HttpClientAdapter;
import app.browser.WebDownloadListener;
import app.callback.BrowserChromeClient;
import app.callback.BrowserChromeClient2;
import app.pages.PageRecord;
import app.pages.PageObserver;
import app.compat.LifecycleCallbacks;
import app.compat.ReflectHelper;
import app.compat.CompatHelper;
import dialogs.DialogBuilder;
import dialogs.AlertParams;
import app.support.TbsDownloadListener;
import app.session.SessionHolder;
import app.session.SessionManager;
import app.session.Session;
import app.browser2.AnalyticsEvent;
import app.browser2.BrowserUtils;
import org.greenrobot.eventbus.EventBus;
import app.listener.ClickListener;

// Runs one of several deferred actions, selected by kind.
public final class ActionRunnable implements Runnable {

    /**
     * Selects the branch in run(). Values 0 to 12 each have their own branch, and every other
     * value shows a toast.
     */
    public final int kind;
    /**
     * Object the action works on. Its expected type depends on kind, for example a PageHolder for
     * kind 0 or a File for kind 12.
     */
    public final Object target;
    /**
     * Second argument of the action, cast per kind, for example the BrowserState for kind 0 or the
     * Context for kind 12 and for the toast fallback.
     */
    public final Object payload;

    /**
     * Stores the arguments in the order given. The empty() call leaves all state as it is.
     */
    public ActionRunnable(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        empty();
    }

    /**
     * Builds a kind 6 action. run() later asks the new HttpClientAdapter for its current event and
     * posts it to the given bus.
     */
    public ActionRunnable(EventBus tracker) {
        this.target = tracker;
        this.kind = 6;
        this.payload = new HttpClientAdapter(10);
        empty();
    }

    /**
     * Like the first constructor, but the roles are swapped: the first argument becomes payload
     * and the second becomes target, so callers using this form pass them in that order.
     */
    public ActionRunnable(Object target, Object payload, int kind) {
        this.kind = kind;
        this.payload = target;
        this.target = payload;
        empty();
    }

    @Override
    public void run() {
        // Branches on kind. Each branch reads target and payload under the types that kind
        // implies, and the trailing empty() leaves the outcome unchanged.
        int result = this.kind;
        if (result == 0) {
            // Kind 0 settles which state a page holder keeps. If the holder has a record, that
            // record's observer, if any, is first told it is detached.
            PageHolder holder = (PageHolder) this.target;
            PageRecord record = holder.record;
            boolean shouldSetState = false;
            if (record != null) {
                PageObserver observer = record.observer;
                if (observer != null) {
                    observer.onDetached(record);
                }
            }
            // The state is only kept while the view is attached to a window (non-null window
            // token). Otherwise the holder keeps its previous state.
            View v = (View) holder.view;
            if (v != null && v.getWindowToken() != null) {
                BrowserState state = (BrowserState) this.payload;
                // A ready state is stored as is. A state that is not ready is restored with zeros
                // and false flags only when it has a page, and is not stored when it has none.
                if (!state.isReady()) {
                    if (state.page != null) {
                        state.restore(0, 0, false, false);
                        shouldSetState = true;
                    }
                } else {
                    shouldSetState = true;
                }
                if (shouldSetState) {
                    holder.state = state;
                }
            }
            // Cleared on every path of kind 0, so the holder no longer points at a pending action
            // once this one has run.
            holder.pendingRunnable = null;
        } else if (result == 1) {
            ((LifecycleCallbacks) this.payload).value = this.target;
        } else if (result == 2) {
            // Kind 2 unregisters the callbacks object in target from the Application in payload.
            Application app = (Application) this.payload;
            LifecycleCallbacks callbacks = (LifecycleCallbacks) this.target;
            Runtime.getRuntime();
            app.unregisterActivityLifecycleCallbacks(callbacks);
        } else if (result == 3) {
            // Kind 3 calls a method found by ReflectHelper on payload, passing target and false.
            // The three-argument form also passes a decoded reason string; the two-argument
            // fallback is used when invokeMethod is null.
            try {
                Method invokeMethod = ReflectHelper.invokeMethod;
                if (invokeMethod != null) {
                    empty();
                    System.nanoTime();
                    String reason = StringDecoder.decode(decodeBase64Text(""));
                    TimeUnit.values();
                    invokeMethod.invoke(this.payload, this.target, Boolean.FALSE, reason);
                } else {
                    ReflectHelper.fallbackMethod.invoke(this.payload, this.target, Boolean.FALSE);
                }
            } catch (RuntimeException e) {
                // Only an exception of exactly RuntimeException whose message starts with a
                // decoded prefix is rethrown. Subclasses, null messages and other messages are
                // dropped without logging.
                if (e.getClass() == RuntimeException.class && e.getMessage() != null) {
                    String message = e.getMessage();
                    empty();
                    ignore("", "");
                    if (message.startsWith(StringDecoder.decode(decodeBase64Text("")))) {
                        throw e;
                    }
                }
            } catch (Throwable error) {
                // Any other failure, including the InvocationTargetException that Method.invoke
                // wraps around errors thrown inside the called method, is logged with a decoded
                // tag and message instead of propagating.
                empty();
                ignore("", "");
                String tag = StringDecoder.decode(decodeBase64Text(""));
                empty();
                Log.e(tag, StringDecoder.decode(decodeBase64Text("")), error);
            }
        } else if (result == 4) {
            // Kind 4 hands a queue entry to the adapter's queue stored under a decoded key. A null
            // entry fails fast with IllegalArgumentException before any lookup.
            HttpClientAdapter httpClientAdapter = (HttpClientAdapter) this.target;
            QueueEntry entry = (QueueEntry) this.payload;
            if (entry == null) {
                httpClientAdapter.getClass();
                empty();
                ignore("", "");
                throw new IllegalArgumentException(StringDecoder.decode(decodeBase64Text("")));
            }
            empty();
            ignore("", "");
            String key = StringDecoder.decode(decodeBase64Text(""));
            LinkedList queue = (LinkedList) httpClientAdapter.queues.get(key);
            // On a miss, the lookup is repeated while holding the monitor of the interned key
            // string. If the queue is still absent, nothing is dispatched and the entry is not
            // kept.
            if (queue == null) {
                synchronized (key.intern()) {
                    queue = (LinkedList) httpClientAdapter.queues.get(key);
                }
            }
            if (queue != null) {
                HttpClientAdapter.dispatch(queue, entry);
            }
        } else if (result == 5) {
            // Kind 5 detaches the session from the manager first and then removes it from the
            // holder's collection, keyed by its boxed id.
            SessionHolder sessionHolder = (SessionHolder) this.target;
            SessionManager sessionManager = (SessionManager) sessionHolder.inner.manager;
            Session session = (Session) this.payload;
            sessionManager.detach(session);
            // Boxing the id selects remove(Object). If sessions is a List, this removes the
            // matching element rather than the element at that index.
            sessionHolder.sessions.remove(Integer.valueOf(session.id));
        } else if (result == 6) {
            // Kind 6 posts the adapter's current event to the EventBus in target. With no current
            // event it throws IllegalStateException instead of posting null.
            HttpClientAdapter adapter = (HttpClientAdapter) this.payload;
            AnalyticsEvent event = adapter.currentEvent();
            if (event == null) {
                empty();
                ignore("", "");
                throw new IllegalStateException(StringDecoder.decode(decodeBase64Text("")));
            }
            ((EventBus) this.target).post(event);
        } else if (result == 7) {
            ((WebBrowserActivity) this.target).loadPage((String) this.payload);
        } else if (result == 8) {
            // Kind 8 tries to open the link through the activity. If openLink returns false, a
            // DeferredAction of kind 10 wrapping this runnable is posted to the activity's main
            // handler.
            TbsDownloadListener listener = (TbsDownloadListener) this.target;
            WebBrowserActivity activity = listener.webActivity;
            String link = (String) this.payload;
            if (!activity.openLink(activity.activity, link)) {
                activity.mainHandler.post(new DeferredAction(10, this));
            }
        } else if (result == 9) {
            // Kind 9 does the same for a WebDownloadListener, posting a DeferredAction of kind 11
            // when openLink returns false.
            WebDownloadListener listener = (WebDownloadListener) this.target;
            String url = (String) this.payload;
            if (!listener.activity.openLink(listener.activity.activity, url)) {
                listener.activity.mainHandler.post(new DeferredAction(11, this));
            }
        } else if (result == 10) {
            // Kind 10 answers a WebView PermissionRequest. Each requested resource is tested
            // against decoded substrings to choose one Android permission, and a later match
            // overwrites an earlier one, so only one permission is checked.
            BrowserChromeClient browserChromeClient = (BrowserChromeClient) this.target;
            PermissionRequest request = (PermissionRequest) this.payload;
            String[] resources = request.getResources();
            browserChromeClient.getClass();
            int length = resources.length;
            empty();
            ignore("", "");
            String neededPermission = "";
            // A resource that matches none of the substrings leaves neededPermission unchanged.
            // The continue only skips the final assignment for that resource.
            for (int i2 = 0; i2 < length; i2++) {
                String str = resources[i2];
                empty();
                TimeUnit.values();
                if (!str.contains(StringDecoder.decode(decodeBase64Text("")))) {
                    empty();
                    ignore("", "");
                    if (str.contains(StringDecoder.decode(decodeBase64Text("")))) {
                        empty();
                        System.nanoTime();
                        neededPermission = StringDecoder.decode(decodeBase64Text(""));
                    }
                } else {
                    empty();
                    System.nanoTime();
                    neededPermission = StringDecoder.decode(decodeBase64Text(""));
                }
                empty();
                Resources.getSystem();
                if (!str.contains(StringDecoder.decode(decodeBase64Text("")))) {
                    empty();
                    ignore("", "");
                    if (!str.contains(StringDecoder.decode(decodeBase64Text("")))) {
                        continue;
                    }
                }
                empty();
                ignore("", "");
                neededPermission = StringDecoder.decode(decodeBase64Text(""));
            }
            boolean permitted = true;
            // An empty neededPermission means no runtime permission is involved, and the request
            // is granted as asked.
            if (!"".equals(neededPermission)) {
                Context context = browserChromeClient.host.context;
                String[] permissions = {neededPermission};
                // With a null context the check is skipped and permitted stays true.
                if (context != null) {
                    Boolean granted;
                    // Runtime permission checks exist only from API 23. On older versions the
                    // permission counts as granted.
                    if (Build.VERSION.SDK_INT >= 23) {
                        boolean missing = false;
                        for (String permission : permissions) {
                            if (CompatHelper.checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                                missing = true;
                                break;
                            }
                        }
                        if (missing) {
                            // When the permission is missing, the system prompt is started but the
                            // web request is denied at once rather than waiting for the user's
                            // answer. The context must be an Activity here or the cast fails.
                            CompatHelper.requestPermissions((Activity) context, permissions);
                            granted = Boolean.FALSE;
                        } else {
                            granted = Boolean.TRUE;
                        }
                    } else {
                        granted = Boolean.TRUE;
                    }
                    // granted is set on every branch above, so unboxing it here never meets null.
                    if (!granted) {
                        permitted = false;
                        Context hostContext = browserChromeClient.host.context;
                        empty();
                        ignore("", "");
                        BrowserUtils.showMessage(hostContext, StringDecoder.decode(decodeBase64Text("")));
                    }
                }
            }
            // A grant returns every requested resource, not only the one whose permission was
            // checked.
            if (permitted) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        } else if (result == 11) {
            // Kind 11 applies the kind 10 logic to the PermissionRequest type used with
            // BrowserChromeClient2: the same substring matching, the same prompt on API 23 and
            // later, and the same grant-or-deny outcome.
            BrowserChromeClient2 browserChromeClient2 = (BrowserChromeClient2) this.target;
            com.tencent.smtt.export.external.interfaces.PermissionRequest request2 = (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.payload;
            String[] resources2 = request2.getResources();
            browserChromeClient2.getClass();
            int length2 = resources2.length;
            empty();
            Thread.yield();
            String neededPermission2 = "";
            for (int i3 = 0; i3 < length2; i3++) {
                String str2 = resources2[i3];
                empty();
                ViewConfiguration.getPressedStateDuration();
                if (!str2.contains(StringDecoder.decode(decodeBase64Text("")))) {
                    empty();
                    ignore("", "");
                    if (str2.contains(StringDecoder.decode(decodeBase64Text("")))) {
                        empty();
                        ignore("", "");
                        neededPermission2 = StringDecoder.decode(decodeBase64Text(""));
                    }
                } else {
                    empty();
                    ignore("", "");
                    neededPermission2 = StringDecoder.decode(decodeBase64Text(""));
                }
                empty();
                ignore("", "");
                if (!str2.contains(StringDecoder.decode(decodeBase64Text("")))) {
                    empty();
                    if (!str2.contains(StringDecoder.decode(decodeBase64Text("")))) {
                        continue;
                    }
                }
                empty();
                ignore("", "");
                neededPermission2 = StringDecoder.decode(decodeBase64Text(""));
            }
            boolean permitted2 = true;
            // As in kind 10, an empty result means no permission check and the request is granted.
            if (!"".equals(neededPermission2)) {
                Context context2 = browserChromeClient2.host.context;
                String[] permissions2 = {neededPermission2};
                if (context2 != null) {
                    Boolean granted2;
                    if (Build.VERSION.SDK_INT >= 23) {
                        boolean missing2 = false;
                        for (String permission2 : permissions2) {
                            if (CompatHelper.checkPermission(context2, permission2) != PackageManager.PERMISSION_GRANTED) {
                                missing2 = true;
                                break;
                            }
                        }
                        if (missing2) {
                            CompatHelper.requestPermissions((Activity) context2, permissions2);
                            granted2 = Boolean.FALSE;
                        } else {
                            granted2 = Boolean.TRUE;
                        }
                    } else {
                        granted2 = Boolean.TRUE;
                    }
                    if (!granted2) {
                        permitted2 = false;
                        Context hostContext2 = browserChromeClient2.host.context;
                        empty();
                        ignore("", "");
                        BrowserUtils.showMessage(hostContext2, StringDecoder.decode(decodeBase64Text("")));
                    }
                }
            }
            // Grants all requested resources when no check failed, otherwise denies the whole
            // request.
            if (permitted2) {
                request2.grant(request2.getResources());
            } else {
                request2.deny();
            }
        } else if (result == 12) {
            // Kind 12 broadcasts a decoded action with the file's URI. It then shows a dialog
            // naming the file, whose positive and negative buttons call back into this runnable
            // with codes 1 and 0.
            Context context3 = (Context) this.payload;
            File file = (File) this.target;
            Uri fromFile = Uri.fromFile(file);
            empty();
            System.nanoTime();
            String action = StringDecoder.decode(decodeBase64Text(""));
            context3.sendBroadcast(new Intent(action, fromFile));
            DialogBuilder builder = new DialogBuilder(context3);
            AlertParams params = builder.params;
            params.title = params.context.getText(R.string.b6);
            // The string resource is used as a format pattern, and the File fills it through its
            // toString, which is its path.
            params.message = String.format(context3.getString(R.string.ap), file);
            ClickListener positiveListener = new ClickListener(this, 1);
            params.positiveText = params.context.getText(R.string.ai);
            params.positiveListener = positiveListener;
            builder.setNegativeButton(new ClickListener(this, 0));
            Dialog create = builder.create();
            // With cancelable off, back presses and outside touches do not close the dialog, so
            // the user has to pick one of its buttons.
            create.setCancelable(false);
            create.show();
        } else {
            // Fallback for every kind outside 0 to 12. Here target must be the String text and
            // payload the Context.
            Toast.makeText((Context) this.payload, (String) this.target, Toast.LENGTH_LONG).show();
        }
        empty();
    }

    /**
     * Always returns an empty string and has no side effects, so the many calls to it leave
     * behaviour unchanged.
     */
    public static String empty() {
        String result = "";
        return result;
    }

    // Decodes Base64 text, takes its second part and unescapes it; returns the input unchanged on failure.
    public static String decodeBase64Text(String text) {
        String part;
        try {
            // Flag 0 is Base64.DEFAULT. Malformed input throws IllegalArgumentException, and the
            // catch then returns the text unchanged.
            byte[] bytes = Base64.decode(text, 0);
            Executors.defaultThreadFactory();
            String decoded = new String(bytes);
            empty();
            Calendar.getInstance();
            String[] parts = decoded.split("");
            SystemClock.uptimeMillis();
            // When the split yields fewer than two parts, the ArrayIndexOutOfBoundsException also
            // lands in the catch and the input comes back unchanged.
            part = parts[1];
        } catch (Exception e) {
            empty();
            return text;
        }
        empty();
        ignore("\\'", "\\'");
        empty();
        Thread.currentThread();
        // Turns each backslash-quote pair into a plain single quote.
        String unescaped = part.replace("\\'", "'");
        empty();
        System.currentTimeMillis();
        empty();
        Calendar.getInstance();
        String withBreaks = unescaped.replace("", "\n");
        empty();
        ignore("", "");
        empty();
        ignore("", "");
        String replace = withBreaks.replace("", "");
        empty();
        return replace;
    }

    /**
     * Accepts two strings and does nothing, so calls to it have no effect.
     */
    public static void ignore(String first, String second) {
    }
}

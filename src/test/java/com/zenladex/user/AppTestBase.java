/*
 * Shared Robolectric harness. start launches MainActivity with an Intent, answers its permission
 * request, and keeps the WebView and its androidBridge object for tests to call. js records the
 * JavaScript sent to the page while the main looper runs its tasks, and await and awaitJs poll it
 * while uploads run on other threads. startServer must run before start when a test needs the API
 * server, because it sets the property doRequest reads for the base URL. stopServer runs after
 * each test.
 */
package com.zenladex.user;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.zenladex.user.stub.UploadServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app as a phone would, plays the page through androidBridge and reads what the app sends back. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected UploadServer server;
    protected MainActivity activity;
    protected WebView webView;
    protected MainActivity.ContentManager bridge;
    /** Every JavaScript call the app has sent to the page, in order. */
    protected final List<String> page = new ArrayList<>();
    /**
     * The script seen after the previous looper task, kept so a task that ran no JavaScript does
     * not record the earlier one again.
     */
    private String lastJs;

    /** Launches MainActivity and answers its permission request as a user tapping allow or deny. */
    protected MainActivity start(boolean allow) {
        return start(allow, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    protected MainActivity start(boolean allow, Intent launch) {
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The launch is expected to request permissions; with no request, asked is null and the
        // next line fails.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] answers = new int[asked.requestedPermissions.length];
        Arrays.fill(answers, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The grant is also applied to the app, so later permission checks pass and not only this
        // callback.
        if (allow)
            shadowOf(app).grantPermissions(asked.requestedPermissions);
        // The answer is delivered directly, with no system dialog involved.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        webView = activity.findViewById(R.id.webview);
        bridge = (MainActivity.ContentManager) shadowOf(webView).getJavascriptInterface("androidBridge");
        // Drains and records the start-up scripts, so a test's first js() holds only what the test
        // caused.
        js();
        // Likewise, activities started during launch are discarded.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /** Points the app at a stand-in API server on this machine. */
    protected UploadServer startServer() throws Exception {
        server = new UploadServer();
        // doRequest reads this on every request, so it must be set before the first one.
        System.setProperty("zenladex.server_url", server.url());
        return server;
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    /** Runs the main looper's due tasks one by one and gives the JavaScript they sent to the page. */
    protected List<String> js() {
        int from = page.size();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // One task at a time, so the last evaluated script can be read after each task and none is
        // missed when several run in a row.
        while (!looper.isIdle()) {
            looper.runOneTask();
            String last = webView == null ? null : shadowOf(webView).getLastEvaluatedJavascript();
            if (last != null && last != lastJs)
                page.add(last);
            lastJs = last;
        }
        // A copy holding only the scripts added during this call.
        return new ArrayList<>(page.subList(from, page.size()));
    }

    /** Waits for work on other threads (uploads) until done holds. */
    protected void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds with a 20 ms sleep give about 10 seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            js();
            if (done.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        // The failure message lists every script the page received.
        fail("timed out; page got " + page);
    }

    /** Waits for the page to get a call that starts with prefix and gives it. */
    protected String awaitJs(String prefix) throws InterruptedException {
        await(() -> page.stream().anyMatch(s -> s.startsWith(prefix)));
        // Returns the first match in the whole record, which may predate this wait.
        return page.stream().filter(s -> s.startsWith(prefix)).findFirst().get();
    }
}

/*
 * Checks how MainActivity and MyWebViewClient handle navigation. The back key depends on the
 * current page, non-web URLs start other apps or their store page, and a link with the app's own
 * scheme loads its embedded URL in the WebView. Page state is set by calling the client's
 * onPageStarted directly rather than by loading pages.
 */
package com.zenladex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import org.junit.Test;

import java.util.List;

public class NavigationTest extends AppTestBase {
    private static final String HOME = "https://www.service.example/User/index.php";

    private void backKey() {
        // Only the key-down event is sent.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    @Test
    public void backKeyFollowsThePage() {
        start(true);
        // On the service's own page, back is handed to the page's mobileBackPressed instead of
        // going back in the WebView.
        client().onPageStarted(webView, "http://www.service.example/User/shop.php", null);
        backKey();
        assertEquals(List.of("mobileBackPressed();"), js());

        // On another host, back goes back in the WebView when it can and otherwise replaces the
        // page with HOME.
        client().onPageStarted(webView, "https://nid.naver.com/oauth2.0/authorize", null);
        shadowOf(webView).setCanGoBack(true);
        backKey();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        backKey();
        assertEquals(List.of("location.replace('" + HOME + "');"), js());

        // This URL contains "iamport", which sets MainActivity's flag; back then loads HOME and
        // still calls mobileBackPressed.
        client().onPageStarted(webView, "https://service.iamport.kr/payments/ready", null);
        webView.loadUrl("https://service.iamport.kr/payments/ready");
        backKey();
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        assertEquals(List.of("mobileBackPressed();"), js());
    }

    private void install(String url) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // Registers a VIEW handler for exactly this URL, so startActivity resolves it.
        info.activityInfo.packageName = "pay.app";
        info.activityInfo.name = "pay.app.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    @Test
    public void paymentAppsStartOutsideTheWebViewOrTheirStorePageOpens() {
        start(true);
        // With this on, starting an intent that nothing handles throws ActivityNotFoundException.
        shadowOf(app).checkActivities(true);
        install("ispmobile://TID=123");
        install("market://details?id=" + Constants.PACKAGE_ISP);
        install("market://details?id=com.kbcard.cxh.appcard");
        // https stays in the WebView, so the client returns false.
        assertFalse(client().shouldOverrideUrlLoading(webView, "https://service.iamport.kr/payments"));

        assertTrue(client().shouldOverrideUrlLoading(webView, "ispmobile://TID=123"));
        assertEquals("ispmobile://TID=123", shadowOf(activity).getNextStartedActivity().getDataString());

        // Once the handler is removed startActivity fails, and the client falls back to the store
        // page for Constants.PACKAGE_ISP.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ispmobile://TID=123")), "pay.app");
        assertTrue(client().shouldOverrideUrlLoading(webView, "ispmobile://TID=123"));
        assertEquals("market://details?id=" + Constants.PACKAGE_ISP, shadowOf(activity).getNextStartedActivity().getDataString());

        // Nothing handles this scheme, so the package named in the intent URL leads to its store
        // page.
        assertTrue(client().shouldOverrideUrlLoading(webView, "intent://pay?id=1#Intent;scheme=kb-acp;package=com.kbcard.cxh.appcard;end"));
        assertEquals("market://details?id=com.kbcard.cxh.appcard", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void returnLinkLoadsItsUrlAndPurchaseFailReachesThePage() {
        start(true);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("iamporthotspoon://https://www.service.example/User/pay_result.php?imp_uid=7"));
        // The manifest must send this scheme to MainActivity.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        activity.onNewIntent(link);
        assertEquals("https://www.service.example/User/pay_result.php?imp_uid=7", shadowOf(webView).getLastLoadedUrl());

        bridge.purchase_fail();
        // The bridge call comes back to the page as a JavaScript call of the same name.
        assertEquals(List.of("purchase_fail();"), js());
    }
}

/*
 * Drives MainActivity under Robolectric and checks both sides of its page bridge. Calls come in on
 * bridge and on the WebView's clients, and the test reads back what the activity does in reply:
 * the JavaScript it evaluates, the intents it starts, and its toasts, dialogs, downloads and
 * notifications. start(true) is the allowed path that loads the page, and start(false) is the
 * refused one. Scripts are read through js() and compared as lists in call order, so each
 * assertion fixes both the text and the exact quoting of every argument. Preferences, the
 * clipboard and system managers are read through the application, which shows the side effects
 * outlast the call.
 */
package com.zenladex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.google.firebase.messaging.RemoteMessage;
import com.zenladex.user.firebase.FirebaseMessagingService;
import com.zenladex.user.model.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class StartAndBridgeTest extends AppTestBase {
    /**
     * The page an allowed start loads; it is also the URL handed to the client callbacks below.
     */
    private static final String HOME = "https://www.service.example/User/index.php";

    @Test
    public void startLoadsThePageOnceAllowedAndIntroHides() {
        start(true);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());

        // The intro image is hidden by the page's own show_web_view call, and visibility is
        // checked only after that call.
        bridge.show_web_view();
        js();
        assertEquals(View.GONE, activity.findViewById(R.id.imv_intro).getVisibility());
    }

    @Test
    public void startFromANotificationOpensItsUrlOnceThePageHasLoaded() {
        // A launch intent with a url extra, as a notification tap brings; the relative path
        // shop.php?id=7 goes to the page, not to loadUrl.
        start(true, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("url", "shop.php?id=7"));
        // Nothing has been evaluated yet: the url waits until onPageFinished.
        assertEquals(List.of(), page);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, HOME);
        // The waiting url reaches go_page as a double-quoted JavaScript string.
        assertEquals("go_page(\"shop.php?id=7\");", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void startRefusedToastsAndLoadsNothing() {
        // On refusal the permission toast shows and HOME is never loaded, so getLastLoadedUrl
        // stays null.
        start(false);
        assertEquals("권한설정에 동의하셔야 이용하실수 있습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void autoLoginCheck() {
        start(true);
        // With no login saved yet, bridge_start sends the page to its main page.
        bridge.bridge_start();
        assertEquals(List.of("go_main_page();"), js());

        // The last argument "true" marks the login for auto-login so it is saved; p'w checks that
        // a single quote in the password survives.
        bridge.bridge_login_success("2", "01012345678", "p'w", "kakao1", "true");
        js();
        bridge.bridge_login_info();
        // The saved login comes back with the first value in single quotes, phone, password and
        // fourth value in double quotes (so p'w needs no escaping), and "true" turned into '1'.
        assertEquals(List.of("mobileAutoLoginCheck('2',\"01012345678\",\"p'w\",\"kakao1\",'1');"), js());
    }

    @Test
    public void loginSavesAndSendsPushTokenThenLogoutBlanks() {
        start(true);
        // With "false" the login is not saved, and before any token exists the script carries the
        // word null in quotes.
        bridge.bridge_login_success("1", "01011112222", "pw", "", "false");
        assertEquals(List.of("mobileSetToken('null');"), js());
        assertNull(PhillifeApp.getInstance().getPreference().getLoginUser());

        // onNewToken on the messaging service stores the token that the next login call reads.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onNewToken("device-token");
        bridge.bridge_login_success("1", "01011112222", "pw", "", "true");
        assertEquals(List.of("mobileSetToken('device-token');"), js());
        assertEquals("01011112222", PhillifeApp.getInstance().getPreference().getLoginUser().getUsrPhone());

        // Logout leaves a UserInfo with empty phone and password rather than null, so readers of
        // getLoginUser must test for blanks after logout.
        bridge.bridge_logout();
        UserInfo blank = PhillifeApp.getInstance().getPreference().getLoginUser();
        assertEquals("", blank.getUsrPhone());
        assertEquals("", blank.getPwd());
    }

    @Test
    public void requestContentAndDeliveryMemoComeBack() {
        start(true);
        // Each value is stored by one bridge call and sent back by another. Both come back
        // double-quoted, so the single quotes in the first value need no escaping.
        bridge.bridge_req_item("물 '2병'");
        bridge.bridge_req_info();
        bridge.bridge_save_deliver("문 앞에 놓아주세요");
        bridge.bridge_get_deliver();
        assertEquals(List.of("mobileGetRequestContent(\"물 '2병'\");", "mobileGetDeliver(\"문 앞에 놓아주세요\");"), js());
    }

    @Test
    public void goUrlAndAppUpdateOpenTheirUrl() {
        start(true);
        // bridge_go_url opens the address as an ACTION_VIEW intent instead of loading it in the
        // WebView.
        bridge.bridge_go_url("https://www.service.example/notice");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.service.example/notice", opened.getDataString());

        // bridge_app_update opens the Play Store page for this package's id.
        bridge.bridge_app_update();
        assertEquals("https://play.google.com/store/apps/details?id=com.zenladex.user", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void finishAppNeedsASecondCallWithinTwoSeconds() {
        start(true);
        String message = activity.getString(R.string.app_finish_message);
        // The first call only toasts. Trace: the call at 0 s toasts, and idling 2.1 s lets the
        // two-second window lapse, so the next call toasts again and opens a new window. The
        // immediate third call then finishes.
        bridge.finish_app();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Reset so the next assertion proves a fresh toast, not the one left from the first call.
        ShadowToast.reset();
        bridge.finish_app();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        bridge.finish_app();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeFinishFinishes() {
        start(true);
        // bridge_finish closes at once, without finish_app's two-step confirmation.
        bridge.bridge_finish();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageAlertAndConfirmAnswerTheirResult() {
        start(true);
        // Page alerts and confirms appear as native AlertDialogs. The positive button confirms the
        // alert's JsResult, and the negative button cancels the confirm's.
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // An array, so the lambda can record the result it is handed.
        boolean[] confirmed = new boolean[1];
        chrome.onJsAlert(webView, HOME, "저장되었습니다", new JsResult(r -> confirmed[0] = r.getResult()));
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirmed[0]);

        // Empty callback: the cancel is read from the shadow instead.
        JsResult confirm = new JsResult(r -> { });
        chrome.onJsConfirm(webView, HOME, "삭제할까요?", confirm);
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(confirm).wasCancelled());
    }

    /**
     * Clicks a button of the newest dialog, then idles the main looper so work posted by the click
     * runs before the caller asserts.
     */
    private void clickLatestDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadIsEnqueuedUnderTheGuessedName() {
        start(true);
        // The content disposition is empty, so the file name is guessed from the URL and the mime
        // type. This gives menu.pdf, and exactly one request is queued under that name.
        shadowOf(webView).getDownloadListener().onDownloadStart("http://www.service.example/files/menu.pdf", "Mozilla", "", "application/pdf", 100);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("http://www.service.example/files/menu.pdf", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/menu.pdf"));
    }

    @Test
    public void pushPostsANotificationThatOpensMainActivity() {
        // The service is built on its own, with no activity started, so posting does not depend on
        // the app being open.
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message without a body posts nothing.
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("title", "핫스푼").addData("type", "3").build());
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        service.onMessageReceived(new RemoteMessage.Builder("to").addData("title", "핫스푼").addData("body", "주문이 취소되었습니다").addData("type", "3").build());
        // With a body, the title and text come from the data fields. The content intent opens
        // MainActivity carrying them as title, content and push_type, with the string "3" read as
        // the int 3.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("핫스푼", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("주문이 취소되었습니다", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(Arrays.asList("핫스푼", "주문이 취소되었습니다", 3),
                Arrays.asList(opens.getStringExtra("title"), opens.getStringExtra("content"), opens.getIntExtra("push_type", 0)));

        // A body without a title still posts, and the single channel left afterwards shows a
        // channel is not added per message.
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("body", "포인트가 적립되었습니다").build());
        assertEquals("포인트가 적립되었습니다", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, shadowOf(manager).getNotificationChannels().size());
    }

    @Test
    public void copyToClipboardPutsTheText() {
        start(true);
        // The text becomes the first item of the primary clip.
        activity.copyToClipboard("https://www.service.example/shop/7");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.service.example/shop/7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
